/*
 * Holds one quiz entry with its name, test id and an int lock flag. status can be written through
 * setStatus, but it has no getter, so code outside the class cannot read it back.
 */
package models;

/**
 * A quiz: its name, test id, lock flag and status.
 */
public class QuizDeck {
    private String name;
    private int testid;
    private int is_lock;
    private int status;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTestid() {
        return testid;
    }

    public void setTestid(int testid) {
        this.testid = testid;
    }

    public int getIs_lock() {
        return is_lock;
    }

    public void setIs_lock(int is_lock) {
        this.is_lock = is_lock;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
