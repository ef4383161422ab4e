/*
 * A fragment that lists the flash card decks from DatabaseHelper as plain text rows. The list is
 * rebuilt in every onResume, so counts changed in ShowCardActivity show up on return. A tap passes
 * the deck's id and name to ShowCardActivity, which loads that deck's cards.
 */
package gallatia.in.cafoundationflashcards;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cafinal.app.R;

import db.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

import models.FlashDeck;

/**
 * Lists the flash card decks with their known counts; a tap opens the deck in ShowCardActivity.
 */
public class DeckFragment extends Fragment {
    ListView deck_list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.deck_fragment, container, false);
        deck_list = (ListView) v.findViewById(R.id.deck_list);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new helper is made on every resume, so the decks and the known counts are read fresh
        // each time.
        DatabaseHelper db = new DatabaseHelper(getContext());
        final List<FlashDeck> decks = db.getAllDecks();
        ArrayList<String> rows = new ArrayList<>();
        for (FlashDeck deck : decks) {
            // A row reads like Tax (4/20 known). The first number comes from getKnown and the
            // second from number_of_decks, so each deck costs one extra database query.
            rows.add(deck.getName() + " (" + db.getKnown(deck.getDeck_id()) + "/" + deck.getNumber_of_decks() + " known)");
        }
        deck_list.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, rows));
        deck_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ShowCardActivity.class);
                // The position indexes decks, and it lines up with rows because the loop filled
                // both lists in the same order.
                intent.putExtra("deck_id", decks.get(position).getDeck_id());
                intent.putExtra("deck_name", decks.get(position).getName());
                startActivity(intent);
            }
        });
    }
}
