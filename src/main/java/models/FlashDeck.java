/*
 * Holds one deck. DeckFragment shows its name with the known count over number_of_decks and passes
 * deck_id on to ShowCardActivity.
 */
package models;

/**
 * A deck of flash cards; number_of_decks holds its number of cards.
 */
public class FlashDeck {
    private int deck_id;
    private String name;
    private int number_of_decks;

    public int getDeck_id() {
        return deck_id;
    }

    public void setDeck_id(int deck_id) {
        this.deck_id = deck_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNumber_of_decks() {
        return number_of_decks;
    }

    public void setNumber_of_decks(int number_of_decks) {
        this.number_of_decks = number_of_decks;
    }
}
