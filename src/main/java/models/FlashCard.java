/*
 * Holds one flash card, linked to its deck by deck_id, along with the deck name. ShowCardActivity
 * passes its id, title, description, known flag and deck id to CardFragment.
 */
package models;

/**
 * One flash card of a deck, with its known flag.
 */
public class FlashCard {
    private int id;
    private int deck_id;
    private String title;
    private String description;
    private int known;
    /**
     * ShowCardActivity does not read this field; it takes the deck name from its own intent extra
     * instead.
     */
    private String deck_name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getDeck_id() {
        return deck_id;
    }

    public void setDeck_id(int deck_id) {
        this.deck_id = deck_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getKnown() {
        return known;
    }

    public void setKnown(int known) {
        this.known = known;
    }

    public String getDeck_name() {
        return deck_name;
    }

    public void setDeck_name(String deck_name) {
        this.deck_name = deck_name;
    }
}
