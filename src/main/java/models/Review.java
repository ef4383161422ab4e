/*
 * Plain holder for one review's name, city and text, each read and written through its own getter
 * and setter, with no checks on the values.
 */
package models;

/**
 * A user review: the reviewer's name, city and text.
 */
public class Review {
    private String name;
    private String city;
    private String review;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getReview() {
        return review;
    }

    public void setReview(String review) {
        this.review = review;
    }
}
