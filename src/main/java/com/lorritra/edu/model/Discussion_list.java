/*
 * Holds one row for a discussion screen, either a discussion post with author, text, date and
 * reply count or a lecture entry, depending on the constructor used. Getters return fields as
 * stored, so anything a constructor skipped comes back null.
 */
package com.lorritra.edu.model;

public class Discussion_list {

    /**
     * These four fields are filled only by the three-argument lecture constructor.
     */
    String user_id, lecture_id, lecture_name, lecture_order;
    /**
     * lectureName and lecture_order1 are separate from lecture_name and lecture_order above; the
     * ten-argument constructor writes these two, so a discussion's lecture is read with
     * getLectureName and getLecture_order1.
     */
    String user_name, user_image, discussion_id, discussion_title, discussion_cmt, added_date, reply_count, lectureName, lecture_order1;

    /**
     * Its lecture_name and lecture_order parameters go to lectureName and lecture_order1, not to
     * the same-named fields, which stay null along with lecture_id.
     */
    public Discussion_list(String user_id, String user_name, String user_image, String discussion_id, String discussion_title, String discussion_cmt, String added_date, String reply_count, String lecture_name, String lecture_order) {
        this.user_id = user_id;
        this.user_name = user_name;
        this.user_image = user_image;
        this.discussion_id = discussion_id;
        this.discussion_title = discussion_title;
        this.discussion_cmt = discussion_cmt;
        this.added_date = added_date;
        this.reply_count = reply_count;
        this.lectureName = lecture_name;
        this.lecture_order1 = lecture_order;
    }

    /**
     * Discussion post without lecture details: lecture_id, lecture_name, lecture_order and
     * lecture_order1 are not set and read back as null.
     */
    public Discussion_list(String user_id, String user_name, String user_image, String discussion_id, String discussion_title, String discussion_cmt, String added_date, String reply_count) {
        this.user_id = user_id;
        this.user_name = user_name;
        this.user_image = user_image;
        this.discussion_id = discussion_id;
        this.discussion_title = discussion_title;
        this.discussion_cmt = discussion_cmt;
        this.added_date = added_date;
        this.reply_count = reply_count;
        this.lectureName = lectureName;
    }

    /**
     * Lecture entry: only the three lecture fields are set, and every discussion getter such as
     * getUser_name or getReply_count returns null.
     */
    public Discussion_list(String lecture_id, String lecture_name, String lecture_order) {
        this.lecture_id = lecture_id;
        this.lecture_name = lecture_name;
        this.lecture_order = lecture_order;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getDiscussion_title() {
        return discussion_title;
    }

    public void setDiscussion_title(String discussion_title) {
        this.discussion_title = discussion_title;
    }

    public String getUser_image() {
        return user_image;
    }

    public void setUser_image(String user_image) {
        this.user_image = user_image;
    }

    public String getDiscussion_id() {
        return discussion_id;
    }

    public void setDiscussion_id(String discussion_id) {
        this.discussion_id = discussion_id;
    }

    public String getDiscussion_cmt() {
        return discussion_cmt;
    }

    public void setDiscussion_cmt(String discussion_cmt) {
        this.discussion_cmt = discussion_cmt;
    }

    public String getAdded_date() {
        return added_date;
    }

    public void setAdded_date(String added_date) {
        this.added_date = added_date;
    }

    /**
     * reply_count is text, so a count like "3" must be parsed before arithmetic.
     */
    public String getReply_count() {
        return reply_count;
    }

    public void setReply_count(String reply_count) {
        this.reply_count = reply_count;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getLecture_id() {
        return lecture_id;
    }

    public void setLecture_id(String lecture_id) {
        this.lecture_id = lecture_id;
    }

    public String getLecture_name() {
        return lecture_name;
    }

    public void setLecture_name(String lecture_name) {
        this.lecture_name = lecture_name;
    }

    /**
     * Paired with getLecture_order1 for rows built by the ten-argument constructor;
     * getLecture_name and getLecture_order serve lecture entries.
     */
    public String getLectureName() {
        return lectureName;
    }

    public void setLectureName(String lectureName) {
        this.lectureName = lectureName;
    }

    public String getLecture_order1() {
        return lecture_order1;
    }

    public void setLecture_order1(String lecture_order1) {
        this.lecture_order1 = lecture_order1;
    }

    public String getLecture_order() {
        return lecture_order;
    }

    public void setLecture_order(String lecture_order) {
        this.lecture_order = lecture_order;
    }

}
