/*
 * Holds one reply: the author's name, image and id, the reply text, its date and time, and a
 * comment id. Only the text can change after construction, through setComment_text, which replaces
 * it without building a new object.
 */
package com.lorritra.edu.model;

public class Replies_list {

    private String user_name;
    private String user_image;
    private String comment_text;
    private String reply_date_time;
    /**
     * These ids are strings, unlike the int ids of GetAnswerBean.
     */
    private String user_id;
    private String comment_id;

    public Replies_list(String user_name, String user_image, String comment_text, String reply_date_time, String user_id, String comment_id) {
        this.user_name = user_name;
        this.user_image = user_image;
        this.comment_text = comment_text;
        this.reply_date_time = reply_date_time;
        this.user_id = user_id;
        this.comment_id = comment_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getReply_date_time() {
        return reply_date_time;
    }

    public String getComment_text() {
        return comment_text;
    }

    public String getUser_image() {
        return user_image;
    }

    public String getComment_id() {
        return comment_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setComment_text(String comment_text) {
        this.comment_text = comment_text;
    }
}
