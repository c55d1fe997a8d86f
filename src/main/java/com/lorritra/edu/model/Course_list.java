/*
 * Models a course entry or a note entry with String fields filled by one of four constructors or
 * by parsing org.json data. Most getters turn a null field into an empty string so callers can
 * skip null checks; getNotes is the exception, and getCategory also trims. fromJsonArray walks an
 * array and hands each element to fromJsonObject, which reads a fixed set of keys.
 */
package com.lorritra.edu.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Course_list {
    /**
     * Each field stays null until a constructor, setter or the JSON parser assigns it, which is
     * why most getters below guard against null.
     */
    String category, notes_id, notes, course_title, course_author, price, course_img, course_id, rating, is_subscribed, is_wishlisted, share_url, course_desc, percent_completed, is_featured;

    /**
     * Ten-argument form: is_wishlist fills is_wishlisted and sub_title fills course_desc;
     * percent_completed, is_featured, category and the notes fields remain null.
     */
    public Course_list(String course_title, String course_author, String price, String course_img, String course_id, String rating, String is_subscribed, String is_wishlist, String share_url, String sub_title) {
        this.course_title = course_title;
        this.course_author = course_author;
        this.price = price;
        this.course_img = course_img;
        this.course_id = course_id;
        this.rating = rating;
        this.is_subscribed = is_subscribed;
        this.is_wishlisted = is_wishlist;
        this.share_url = share_url;
        this.course_desc = sub_title;

    }

    /**
     * Eleven-argument form for progress lists; note the order, with percent_completed third and
     * rating after share_url. dummy is never read, and its only effect is to give this constructor
     * a different arity from the ten-argument one. price and is_subscribed remain null here.
     */
    public Course_list(String course_title, String course_author, String percent_completed, String course_img, String course_id, String is_wishlist, String share_url, String rating, String sub_title, String is_featured, String dummy) {
        this.course_title = course_title;
        this.course_author = course_author;
        this.percent_completed = percent_completed;
        this.course_img = course_img;
        this.course_id = course_id;
        this.is_wishlisted = is_wishlist;
        this.share_url = share_url;
        this.rating = rating;
        this.course_desc = sub_title;
        this.is_featured = is_featured;

    }

    /**
     * Used by fromJsonObject, which assigns fields directly.
     */
    public Course_list() {

    }

    /**
     * Note entry: only notes_id and notes are set, and every course getter then returns "".
     */
    public Course_list(String notes_id, String notes_title) {
        this.notes_id = notes_id;
        this.notes = notes_title;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategory() {
        // Trims surrounding whitespace, so "  Design " comes back as "Design"; null gives "".
        return category != null ? category.trim() : "";
    }

    public String getNotes_id() {
        return notes_id == null ? "" : notes_id;
    }

    public void setNotes_id(String notes_id) {
        this.notes_id = notes_id;
    }

    /**
     * Unlike the other getters, returns null when notes was never set.
     */
    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getCourse_title() {
        return course_title == null ? "" : course_title;
    }

    public void setCourse_title(String course_title) {
        this.course_title = course_title;
    }

    public String getCourse_author() {
        return course_author == null ? "" : course_author;
    }

    public void setCourse_author(String course_author) {
        this.course_author = course_author;
    }

    public String getPrice() {
        return price == null ? "" : price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCourse_img() {
        return course_img == null ? "" : course_img;
    }

    public void setCourse_img(String course_img) {
        this.course_img = course_img;
    }

    public String getCourse_id() {
        return course_id == null ? "" : course_id;
    }

    public void setCourse_id(String course_id) {
        this.course_id = course_id;
    }

    public String getRating() {
        return rating == null ? "" : rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getPercent_completed() {
        return percent_completed == null ? "" : percent_completed;
    }

    public void setPercent_completed(String percent_completed) {
        this.percent_completed = percent_completed;
    }

    public String getIs_subscribed() {
        return is_subscribed == null ? "" : is_subscribed;
    }

    public void setIs_subscribed(String is_subscribed) {
        this.is_subscribed = is_subscribed;
    }

    public String getIs_wishlisted() {
        return is_wishlisted == null ? "" : is_wishlisted;
    }

    public void setIs_wishlisted(String is_wishlisted) {
        this.is_wishlisted = is_wishlisted;
    }

    public String getShare_url() {
        return share_url == null ? "" : share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public String getCourse_desc() {
        return course_desc == null ? "" : course_desc;
    }

    public void setCourse_desc(String course_desc) {
        this.course_desc = course_desc;
    }

    public String getIs_featured() {
        return is_featured == null ? "" : is_featured;
    }

    public void setIs_featured(String is_featured) {
        this.is_featured = is_featured;
    }

    /**
     * Reads ten keys with optString defaulting to "", so a missing key gives an empty string
     * rather than null. JSON keys differ from field names: course_name goes to course_title,
     * author to course_author and is_wishlist to is_wishlisted. notes, course_desc,
     * percent_completed and is_featured are not read here. A null jsonObject makes the first
     * optString call throw; the catch absorbs it and returns an object with all fields null.
     */
    public static Course_list fromJsonObject(JSONObject jsonObject) {
        Course_list obj = new Course_list();
        try {
            obj.course_id = jsonObject.optString("course_id", "");
            obj.category = jsonObject.optString("category", "");
            obj.course_title = jsonObject.optString("course_name", "");
            obj.course_img = jsonObject.optString("course_image", "");
            obj.rating = jsonObject.optString("rating", "");
            obj.price = jsonObject.optString("price", "");
            obj.course_author = jsonObject.optString("author", "");
            obj.is_subscribed = jsonObject.optString("is_subscribed", "");
            obj.is_wishlisted = jsonObject.optString("is_wishlist", "");
            obj.share_url = jsonObject.optString("share_url", "");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Stops at the first element that getJSONObject cannot return as an object, because the loop
     * sits inside the try; for [course, 5, course] the list holds only the first course. A null
     * array also ends in the catch and yields an empty list, and an empty array yields an empty
     * list without error.
     */
    public static ArrayList<Course_list> fromJsonArray(JSONArray jsonArray) {
        ArrayList<Course_list> objects = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                objects.add(fromJsonObject(jsonArray.getJSONObject(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return objects;
    }

}
