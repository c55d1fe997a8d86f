/*
 * Holds one user as five strings: id, name, image, email and status. The constructor sets all of
 * them and getters read them, so none can change after construction.
 */
package com.lorritra.edu.model;

public class User_List {

    private String user_id;
    private String user_name;
    private String user_image;
    private String email;
    /**
     * The status is free text rather than an enum, so readers compare its value.
     */
    private String status;

    public User_List(String user_id, String user_name, String user_image, String email, String status) {
        this.user_id = user_id;
        this.user_name = user_name;
        this.user_image = user_image;
        this.email = email;
        this.status = status;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getEmail() {
        return email;
    }

    public String getStatus() {
        return status;
    }

    public String getUser_image() {
        return user_image;
    }

    public String getUser_id() {
        return user_id;
    }
}
