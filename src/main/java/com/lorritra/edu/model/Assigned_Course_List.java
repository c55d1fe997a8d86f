/*
 * Carries one assigned course for display (id, title, image, completion percentage, assignment
 * date and subtitle) as Strings set by the constructor and replaceable through setters.
 */
package com.lorritra.edu.model;

public class Assigned_Course_List {
    /**
     * These fields are package-private, so other classes in this package can read or write them
     * directly and bypass the accessors.
     */
    String course_id, course_title, course_image, course_percentage, assigned_date, course_sub_title;

    /**
     * There is no no-argument constructor, so every instance gets all six values at creation.
     */
    public Assigned_Course_List(String course_id, String course_title, String course_image, String course_percentage, String assigned_date, String course_sub_title) {
        // Values are kept as given; a percentage or date is not parsed, so a value like "75" or an
        // empty string is stored unchanged.
        this.course_id = course_id;
        this.course_title = course_title;
        this.course_image = course_image;
        this.course_percentage = course_percentage;
        this.assigned_date = assigned_date;
        this.course_sub_title = course_sub_title;
    }

    public String getCourse_id() {
        return course_id;
    }

    public void setCourse_id(String course_id) {
        this.course_id = course_id;
    }

    public String getCourse_title() {
        return course_title;
    }

    public void setCourse_title(String course_title) {
        this.course_title = course_title;
    }

    public String getCourse_image() {
        return course_image;
    }

    public void setCourse_image(String course_image) {
        this.course_image = course_image;
    }

    /**
     * Returns the stored text, or null if null was passed; callers that need a number must parse
     * it themselves.
     */
    public String getCourse_percentage() {
        return course_percentage;
    }

    public void setCourse_percentage(String course_percentage) {
        this.course_percentage = course_percentage;
    }

    public String getAssigned_date() {
        return assigned_date;
    }

    public void setAssigned_date(String assigned_date) {
        this.assigned_date = assigned_date;
    }

    public String getCourse_sub_title() {
        return course_sub_title;
    }

    public void setCourse_sub_title(String course_sub_title) {
        this.course_sub_title = course_sub_title;
    }
}
