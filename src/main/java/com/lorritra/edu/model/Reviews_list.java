/*
 * Holds one review as strings: the reviewer's name and image, the review text, its rating and its
 * date. The constructor sets them all and only getters follow, so a review cannot change once it
 * is built.
 */
package com.lorritra.edu.model;

public class Reviews_list {

    private String user_name;
    private String user_image;
    private String review_desc;
    /**
     * The rating is a string, so any numeric use has to parse it first.
     */
    private String rating;
    private String review_date;

    public Reviews_list(String user_name, String user_image, String review_desc, String rating, String review_date) {
        this.user_name = user_name;
        this.user_image = user_image;
        this.review_desc = review_desc;
        this.rating = rating;
        this.review_date = review_date;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getReview_date() {
        return review_date;
    }

    public String getReview_desc() {
        return review_desc;
    }

    public String getRating() {
        return rating;
    }

    public String getUser_image() {
        return user_image;
    }
}
