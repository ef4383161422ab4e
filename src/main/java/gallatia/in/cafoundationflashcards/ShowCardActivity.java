/*
 * Steps through a deck's cards one at a time and shows each in a new CardFragment. position starts
 * at -1, so the first call to showNext moves to card 0. Each later call moves one card ahead, and
 * the activity finishes once it passes the last card.
 */
package gallatia.in.cafoundationflashcards;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import cafinal.app.R;

import db.DatabaseHelper;

import java.util.List;

import models.FlashCard;

/**
 * Shows the cards of the deck given in the "deck_id" extra one at a time, and closes after the
 * last one.
 */
public class ShowCardActivity extends AppCompatActivity {
    List<FlashCard> cards;
    String deck_name;
    int position = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_card_activity);

        deck_name = getIntent().getStringExtra("deck_name");
        DatabaseHelper db = new DatabaseHelper(this);
        // An intent without a deck_id extra reads it as 0.
        cards = db.getAllCards(getIntent().getIntExtra("deck_id", 0));
        showNext();
    }

    public void showNext() {
        position++;
        // For an empty deck, the first call already passes the end, so the activity finishes at
        // once.
        if (position >= cards.size()) {
            finish();
            return;
        }
        FlashCard card = cards.get(position);
        CardFragment f = CardFragment.newInstance(card.getTitle(), card.getDescription(), card.getId(), card.getKnown(), card.getDeck_id(), deck_name);
        getSupportFragmentManager().beginTransaction().replace(R.id.card_container, f).commit();
    }
}
