package com.galrefen.freeucpubg.Items;

import java.util.ArrayList;

/**
 * One quiz question with its answers, as MyDatabase reads them from Questions.db.
 */
public class QuestionItem {
    private String question_name;
    /**
     * The list is neither copied in nor copied out, so the caller and this item share it. It stays
     * null until setAnswers is called.
     */
    private ArrayList<String> answers;

    public String getQuestion_name() {
        return question_name;
    }

    public void setQuestion_name(String question_name) {
        this.question_name = question_name;
    }

    public ArrayList<String> getAnswers() {
        return answers;
    }

    public void setAnswers(ArrayList<String> answers) {
        this.answers = answers;
    }
}
