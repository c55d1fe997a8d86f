/*
 * Carries a course's id, title and image as three strings. The constructor sets them once, they
 * are read back through getters, and nothing can change them afterwards.
 */
package com.lorritra.edu.model;

public class Course_list_toAssign {

    private String course_id;
    private String course_title;
    private String course_img;

    public Course_list_toAssign(String course_id, String course_title, String course_img) {
        this.course_id = course_id;
        this.course_title = course_title;
        this.course_img = course_img;
    }

    public String getCourse_id() {
        return course_id;
    }

    public String getCourse_title() {
        return course_title;
    }

    public String getCourse_img() {
        return course_img;
    }
}
