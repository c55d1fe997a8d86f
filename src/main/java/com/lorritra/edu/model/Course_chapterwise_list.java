/*
 * Represents either a lecture row or a section row in a course chapter list, chosen by which
 * constructor builds it; fields the chosen constructor skips stay null, and chap_pos stays 0.
 */
package com.lorritra.edu.model;

public class Course_chapterwise_list {
    String lecture_type,chap_title,type,lecture_des,is_clicked,section;
    int chap_pos;
    /**
     * Parameter order differs from field order: chap_pos, chap_title, lecture_type, lecture_des,
     * type, is_clicked; section is left null.
     */
    public Course_chapterwise_list(int chap_pos,String chap_title,String lecture_type,String lecture_des,String type,String is_clicked) {
        this.lecture_type = lecture_type;
        this.chap_title = chap_title;
        this.chap_pos = chap_pos;
        this.type = type;
        this.lecture_des = lecture_des;
        this.is_clicked = is_clicked;
    }

    /**
     * Section rows keep only section; every other String getter returns null and getChap_pos
     * returns 0.
     */
    public Course_chapterwise_list(String section) {
        this.section = section;
    }

    public String getChap_title() {
        return chap_title;
    }

    public void setChap_title(String chap_title) {
        this.chap_title = chap_title;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }


    public String getLecture_type() {
        return lecture_type;
    }

    public void setLecture_type(String lecture_type) {
        this.lecture_type = lecture_type;
    }

    public int getChap_pos() {
        return chap_pos;
    }

    public void setChap_pos(int chap_pos) {
        this.chap_pos = chap_pos;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLecture_des() {
        return lecture_des;
    }

    public void setLecture_des(String lecture_des) {
        this.lecture_des = lecture_des;
    }

    /**
     * is_clicked is a String, not a boolean, so callers compare its text.
     */
    public String getIs_clicked() {
        return is_clicked;
    }

    public void setIs_clicked(String is_clicked) {
        this.is_clicked = is_clicked;
    }
}
