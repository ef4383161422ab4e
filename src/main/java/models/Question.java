/*
 * Holds one quiz question, tied to its quiz by quiz_id, with the user's chosen answer kept as an
 * int in user_ans. qn_type has a getter but no setter, so no code outside this class can assign it
 * directly.
 */
package models;

/**
 * A quiz question with its type and the user's answer.
 */
public class Question {
    private int quiz_id;
    private int question_id;
    private String question;
    private String qn_type;
    private int user_ans;

    public int getQuiz_id() {
        return quiz_id;
    }

    public void setQuiz_id(int quiz_id) {
        this.quiz_id = quiz_id;
    }

    public int getQuestion_id() {
        return question_id;
    }

    public void setQuestion_id(int question_id) {
        this.question_id = question_id;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getQn_type() {
        return qn_type;
    }

    public int getUser_ans() {
        return user_ans;
    }

    public void setUser_ans(int user_ans) {
        this.user_ans = user_ans;
    }
}
