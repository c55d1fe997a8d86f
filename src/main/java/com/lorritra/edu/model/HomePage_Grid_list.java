/*
 * Carries one course for a grid: its id, name, image, rating, price, author, subscription and
 * wishlist flags, and a share address, all as strings. The constructor sets every field once and
 * nothing changes them afterwards.
 */
package com.lorritra.edu.model;

public class HomePage_Grid_list {

    private String course_id;
    private String course_name;
    private String course_image;
    private String rating;
    private String price;
    private String author;
    /**
     * The subscription and wishlist states are strings, not booleans, so readers compare their
     * text; a null stays null.
     */
    private String is_subscribed;
    private String is_wishlist;
    private String share_url;

    public HomePage_Grid_list(String course_id, String course_name, String course_image, String rating, String price, String author, String is_subscribed, String is_wishlist, String share_url) {
        this.course_id = course_id;
        this.course_name = course_name;
        this.course_image = course_image;
        this.rating = rating;
        this.price = price;
        this.author = author;
        this.is_subscribed = is_subscribed;
        this.is_wishlist = is_wishlist;
        this.share_url = share_url;
    }

    public String getCourse_name() {
        return course_name;
    }

    public String getPrice() {
        return price;
    }

    public String getCourse_image() {
        return course_image;
    }

    public String getIs_subscribed() {
        return is_subscribed;
    }

    public String getCourse_id() {
        return course_id;
    }

    public String getAuthor() {
        return author;
    }

    public String getIs_wishlist() {
        return is_wishlist;
    }

    public String getShare_url() {
        return share_url;
    }
}
