/*
 * Records one enrolled student's name, image and id, all set by the constructor; the name and the
 * image can be read back.
 */
package com.lorritra.edu.model;

public class students_enrolled_list {

    private String user_name;
    private String user_image;
    private String user_id;

    public students_enrolled_list(String user_name, String user_image, String user_id) {
        this.user_name = user_name;
        this.user_image = user_image;
        this.user_id = user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getUser_image() {
        return user_image;
    }
}
