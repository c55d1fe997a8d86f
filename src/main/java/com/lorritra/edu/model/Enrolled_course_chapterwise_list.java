/*
 * Describes one row of an enrolled course's chapter list, where type marks it as a section header
 * (SECTION) or a lecture item (ITEM). Header rows carry only type and chap_title, while lecture
 * rows also carry progress, media, description and link data. Values are kept as passed and
 * returned unchanged by the getters.
 */
package com.lorritra.edu.model;

import java.util.ArrayList;

public class Enrolled_course_chapterwise_list {
    /**
     * Values meant for type; nothing checks that type holds one of these two, and either
     * constructor accepts any int.
     */
    public static final int SECTION = 1;

    public static final int ITEM = 0;

    int chap_no, type;
    String chap_title, status, resumed_time, lecture_id, youtube_id, lecture_des, section_id, lecture_order, url, lecture_type, duration;
    /**
     * The three link lists are stored and returned by reference, so changes made through a
     * getter's list or the caller's original list show up in this object.
     */
    ArrayList<String> links_list, links_name, link_type;

    /**
     * Header constructor: chap_no stays 0 and every other String or list field stays null.
     */
    public Enrolled_course_chapterwise_list(int type, String chap_title) {
        this.type = type;
        this.chap_title = chap_title;
    }

    /**
     * Argument order differs from field order: after duration come lecture_des, links_list,
     * links_name, lecture_order, section_id, link_type and finally youtube_id. Callers must follow
     * this sequence exactly, because most parameters are Strings and a swapped pair still
     * compiles.
     */
    public Enrolled_course_chapterwise_list(int type, int chap_no, String chap_title, String status, String resumed_time, String lecture_id, String url, String lecture_type, String duration, String lecture_des, ArrayList<String> links_list, ArrayList<String> links_name, String lecture_order, String section_id, ArrayList<String> link_type, String youtube_id) {
        this.type = type;
        this.chap_title = chap_title;
        this.chap_no = chap_no;
        this.status = status;
        this.resumed_time = resumed_time;
        this.lecture_id = lecture_id;
        this.youtube_id = youtube_id;
        this.url = url;
        this.lecture_type = lecture_type;
        this.duration = duration;
        this.lecture_des = lecture_des;
        this.links_list = links_list;
        this.links_name = links_name;
        this.lecture_order = lecture_order;
        this.section_id = section_id;
        this.link_type = link_type;


    }

    public String getSection_id() {
        return section_id;
    }

    public void setSection_id(String section_id) {
        this.section_id = section_id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * resumed_time and duration are text; any conversion to a playback position is left to
     * callers.
     */
    public String getResumed_time() {
        return resumed_time;
    }

    public void setResumed_time(String resumed_time) {
        this.resumed_time = resumed_time;
    }

    public String getLecture_des() {
        return lecture_des;
    }

    public void setLecture_des(String lecture_des) {
        this.lecture_des = lecture_des;
    }

    public ArrayList<String> getLinks_list() {
        return links_list;
    }

    public void setLinks_list(ArrayList<String> links_list) {
        this.links_list = links_list;
    }

    /**
     * Returns the stored list itself, which is null for rows built by the header constructor.
     */
    public ArrayList<String> getLinks_name() {
        return links_name;
    }

    public void setLinks_name(ArrayList<String> links_name) {
        this.links_name = links_name;
    }

    public String getLecture_order() {
        return lecture_order;
    }

    public void setLecture_order(String lecture_order) {
        this.lecture_order = lecture_order;
    }

    public ArrayList<String> getLink_type() {
        return link_type;
    }

    public void setLink_type(ArrayList<String> link_type) {
        this.link_type = link_type;
    }

    public String getChap_title() {
        return chap_title;
    }

    /**
     * Header rows use chap_title as their title.
     */
    public void setChap_title(String chap_title) {
        this.chap_title = chap_title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getLecture_id() {
        return lecture_id;
    }

    public void setLecture_id(String lecture_id) {
        this.lecture_id = lecture_id;
    }


    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLecture_type() {
        return lecture_type;
    }

    public void setLecture_type(String lecture_type) {
        this.lecture_type = lecture_type;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    /**
     * Returns 0 for header rows, since only the full constructor sets it.
     */
    public int getChap_no() {
        return chap_no;
    }

    public void setChap_no(int chap_no) {
        this.chap_no = chap_no;
    }

    public String getYoutube_id() {
        return youtube_id;
    }

    public void setYoutube_id(String youtube_id) {
        this.youtube_id = youtube_id;
    }
}
