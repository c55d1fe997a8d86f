/*
 * Holds one announcement as strings: who posted it, their image, the text, an ownership flag, a
 * date and an id. The constructor sets every field once, and only the text can change afterwards,
 * through setDesc.
 */
package com.lorritra.edu.model;

public class Announcements_list {

    private String user_name;
    private String user_image;
    private String description;
    private String is_owner;
    private String date;
    private String announcement_id;

    public Announcements_list(String user_name, String user_image, String description, String is_owner, String date, String announcement_id) {
        this.user_name = user_name;
        this.user_image = user_image;
        this.description = description;
        this.is_owner = is_owner;
        this.date = date;
        this.announcement_id = announcement_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getDate() {
        return date;
    }

    public String getDesc() {
        return description;
    }

    public String getUser_image() {
        return user_image;
    }

    public String getAnnouncement_id() {
        return announcement_id;
    }

    /**
     * The ownership flag is kept as a string, so readers compare its text rather than test a
     * boolean.
     */
    public String getIs_owner() {
        return is_owner;
    }

    public void setDesc(String description) {
        this.description = description;
    }
}
