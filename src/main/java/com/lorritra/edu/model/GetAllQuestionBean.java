/*
 * Holds one question as a list shows it: its id, the asker's id, name and image, title,
 * description, category, subcategory, answer count and creation date. Ask_Questions builds one
 * from the server's reply to a post or an edit. In my questions it then either replaces the entry
 * with the same question_id or goes in first.
 */
package com.lorritra.edu.model;

public class GetAllQuestionBean {

    private int question_id;
    private int user_id;
    private String user_image;
    private String user_name;
    private String question_title;
    private String question_description;
    private String category;
    private String sub_category;
    private int answer_count;
    private String created_date;

    public GetAllQuestionBean(int question_id, int user_id, String user_image, String user_name, String question_title, String question_description, String category, String sub_category, int answer_count, String created_date) {
        this.question_id = question_id;
        this.user_id = user_id;
        this.user_image = user_image;
        this.user_name = user_name;
        this.question_title = question_title;
        this.question_description = question_description;
        this.category = category;
        this.sub_category = sub_category;
        this.answer_count = answer_count;
        this.created_date = created_date;
    }

    public String getQuestion_title() {
        return question_title;
    }

    public String getQuestion_description() {
        return question_description;
    }

    public String getCategory() {
        return category;
    }

    public int getAnswer_count() {
        return answer_count;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getCreated_date() {
        return created_date;
    }

    public String getUser_image() {
        return user_image;
    }

    /**
     * An int, compared with == when an edited question replaces its old entry in my questions.
     */
    public int getQuestion_id() {
        return question_id;
    }

    /**
     * The only setter, so the answer count can change in place while every other field stays as
     * built.
     */
    public void setAnswer_count(int answer_count) {
        this.answer_count = answer_count;
    }
}
