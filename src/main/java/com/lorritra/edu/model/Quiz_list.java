package com.lorritra.edu.model;

import java.util.ArrayList;

/**
 * One quiz question with its answers, or one answer of a question.
 */
public class Quiz_list {

    private String question, answer, question_type;
    private int question_no, question_id, answer_id;
    private boolean firstChecked;
    private ArrayList<Quiz_list> answer_list;

    /** An answer: its text, its 1-based number within the question, and the question's text. */
    public Quiz_list(String answer, int answer_id, boolean firstChecked, String question) {
        this.answer = answer;
        this.answer_id = answer_id;
        this.firstChecked = firstChecked;
        this.question = question;
    }

    /** A question with its answers. */
    public Quiz_list(String question, int question_no, int question_id, boolean firstChecked, String question_type, ArrayList<Quiz_list> answer_list) {
        this.question = question;
        this.question_no = question_no;
        this.question_id = question_id;
        this.firstChecked = firstChecked;
        this.question_type = question_type;
        this.answer_list = answer_list;
    }

    public ArrayList<Quiz_list> getAnswer_list() {
        return answer_list;
    }

    public String getAnswer() {
        return answer;
    }

    public int getAnswer_id() {
        return answer_id;
    }

    public int getQuestion_id() {
        return question_id;
    }

    public String getQuestion() {
        return question;
    }

    public int getQuestion_no() {
        return question_no;
    }

    public void setQuestion_no(int question_no) {
        this.question_no = question_no;
    }

    public boolean isFirstChecked() {
        return firstChecked;
    }
}
