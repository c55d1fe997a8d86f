/*
 * Holds one answer: its id, the author's id, name and image, its text and its creation date. All
 * of these are fixed at construction except the text, which setAnswer_text can replace without
 * building a new object.
 */
package com.lorritra.edu.model;

public class GetAnswerBean {

    private int answer_id;
    private int user_id;
    private String user_image;
    private String user_name;
    private String answer_text;
    private String created_date;

    public GetAnswerBean(int answer_id, int user_id, String user_image, String user_name, String answer_text, String created_date) {
        this.answer_id = answer_id;
        this.user_id = user_id;
        this.user_image = user_image;
        this.user_name = user_name;
        this.answer_text = answer_text;
        this.created_date = created_date;
    }

    /**
     * The author's id is an int here, while the other list models store their ids as strings.
     */
    public int getUser_id() {
        return user_id;
    }

    public String getUser_image() {
        return user_image;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getCreated_date() {
        return created_date;
    }

    public String getAnswer_text() {
        return answer_text;
    }

    public int getAnswer_id() {
        return answer_id;
    }

    public void setAnswer_text(String answer_text) {
        this.answer_text = answer_text;
    }
}
