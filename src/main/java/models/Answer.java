/*
 * Holds one answer option, linked to its question by ques_id. is_correct is kept as an int rather
 * than a boolean, and everything is set and read through plain getters and setters.
 */
package models;

/**
 * One answer option of a question and whether it is correct.
 */
public class Answer {
    private String answer;
    private int ques_id;
    private int is_correct;

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public int getQues_id() {
        return ques_id;
    }

    public void setQues_id(int ques_id) {
        this.ques_id = ques_id;
    }

    public int getIs_correct() {
        return is_correct;
    }

    public void setIs_correct(int is_correct) {
        this.is_correct = is_correct;
    }
}
