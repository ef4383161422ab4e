/*
 * Shows one flashcard as a flippable front and back, filled from the argument bundle that
 * newInstance builds. The front shows the word and a KNOWN or NEW label, and a button flips to the
 * back, which repeats the word with its HTML description. The yes and no buttons store the card's
 * known flag through DatabaseHelper and then ask the hosting ShowCardActivity for the next card,
 * while the next button advances without saving. A source row links to a study document chosen
 * from the deck name and is hidden when no name matches.
 */
package gallatia.in.cafoundationflashcards;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cafinal.app.R;

import com.wajahatkarim3.easyflipview.EasyFlipView;

import db.DatabaseHelper;

import models.FlashCard;

public class CardFragment extends Fragment {

    /**
     * Set in onCreateView from the deck name and kept as a field so the link's click listener can
     * read it; it stays null when no subject matches.
     */
    String source = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Passing false leaves attaching the view to the fragment manager.
        View view = inflater.inflate(R.layout.card_fragment, container, false);



        final EasyFlipView easyFlipView = (EasyFlipView) view.findViewById(R.id.easyFlipView2);
        TextView txtword_card_front = (TextView) view.findViewById(R.id.txtWord_cardfront);
        TextView txtword_card_back = (TextView) view.findViewById(R.id.txtWord_cardback);
        TextView meaning = (TextView) view.findViewById(R.id.txtMeaning_cardback);
        TextView category = (TextView) view.findViewById(R.id.txtCategory_cardfront);

        // Any other value, including a missing key that getInt reads as 0, is shown as NEW.
        if(getArguments().getInt("known") == 1 ) {
            category.setText("KNOWN");
            category.setTextColor(Color.GREEN);
        }
        else {
            category.setText("NEW");
            category.setTextColor(Color.RED);
        }

        Button btnviewmeaning = (Button) view.findViewById(R.id.btnViewMeaning_cardfront);
        Button btnyes = (Button) view.findViewById(R.id.btnYes_cardback);
        Button btnno = (Button) view.findViewById(R.id.btnNo_cardback);


        Button btnnext = (Button) view.findViewById(R.id.btnnext);



        txtword_card_front.setText(getArguments().getString("msg"));
        txtword_card_back.setText(getArguments().getString("msg"));

        // The description holds HTML markup, so it is rendered rather than shown as raw tags.
        meaning.setText(Html.fromHtml(getArguments().getString("desc")));


        btnviewmeaning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                easyFlipView.flipTheView();
            }
        });


        // Moves on while leaving the stored known flag unchanged.
        btnnext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatabaseHelper db = new DatabaseHelper(getContext());
                FlashCard fl = new FlashCard();
                fl.setId(getArguments().getInt("card_id"));
                ((ShowCardActivity) getActivity()).showNext();
            }
        });

        // Saves a card object carrying only the id and known set to 1, then advances. The host
        // activity must be a ShowCardActivity for the cast to succeed.
        btnyes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatabaseHelper db = new DatabaseHelper(getContext());
                FlashCard fl = new FlashCard();
                fl.setId(getArguments().getInt("card_id"));
                fl.setKnown(1);
                db.updateCard(fl);
                ((ShowCardActivity) getActivity()).showNext();
            }
        });

        // Same path as yes but stores 0, putting the card back in the unknown state.
        btnno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatabaseHelper db = new DatabaseHelper(getContext());
                FlashCard fl = new FlashCard();
                fl.setId(getArguments().getInt("card_id"));
                fl.setKnown(0);
                db.updateCard(fl);
                ((ShowCardActivity) getActivity()).showNext();
            }
        });

       TextView txtaddinfo = view.findViewById(R.id.msg1);

        TextView txtlink = view.findViewById(R.id.link1);


        int id = getArguments().getInt("deck_id");



        txtaddinfo.setText("Information Source : ");
        txtlink.setText("ICAI Study Material");
        // OR-ing in the underline flag keeps the existing paint flags while making the label look
        // like a link.
        txtlink.setPaintFlags(txtlink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);



        LinearLayout ll_flow = view.findViewById(R.id.flowPrivate);


        // deck_name must be non-null because toLowerCase is called on it directly. Lowercasing
        // lets the substring checks match any capitalization.
        String name =  getArguments().getString("deck_name").toLowerCase();



        // Pick the study material matching the deck's subject
        if(name.contains("accounts"))
            source = "https://resource.cdn.icai.org/46597bosfnd-p1-cp1-u3.pdf";
        else if (name.contains("economics"))
            source = "https://resource.cdn.icai.org/46704bosfnd-p4-glossary.pdf";
        else if (name.contains("commodity market"))
            source = "https://resource.cdn.icai.org/46712bosfnd-p4-part2-cp6.pdf";
        else if (name.contains("marketing terminology"))
            source = "https://resource.cdn.icai.org/46712bosfnd-p4-part2-cp6.pdf";
        else if (name.contains("banking terminology"))
            source = "https://resource.cdn.icai.org/46712bosfnd-p4-part2-cp6.pdf";
        else if (name.contains("other business terminology"))
            source = "https://resource.cdn.icai.org/46712bosfnd-p4-part2-cp6.pdf";
        else if (name.contains("business organizations"))
            source = "https://resource.cdn.icai.org/46709bosfnd-p4-part2-cp3.pdf";






        // The checks run in order and the first match wins, so "Banking Terminology Part 1"
        // becomes "banking terminology part 1" and takes the banking branch. An unmatched name
        // leaves source null, and GONE removes the whole row so it takes no layout space.
        if(source == null) {
            ll_flow.setVisibility(View.GONE);

        }
        else {

            // The listener is attached only when a source exists. ACTION_VIEW lets the system
            // choose an app that can open the address.
            txtlink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(source));
                    startActivity(intent);
                }
            });
        }


        return view;
    }

    /**
     * Packs card and deck data into the arguments bundle, which onCreateView reads back under the
     * same keys. Arguments survive the fragment being recreated by the system, unlike constructor
     * fields.
     */
    public static CardFragment newInstance(String msg, String desc, int card_id, int known, int deck_id, String deck_name) {
        CardFragment f = new CardFragment();
        Bundle b = new Bundle();
        b.putString("msg", msg);
        b.putString("desc",desc);
        b.putInt("card_id", card_id);
        b.putInt("known", known);
        b.putInt("deck_id",deck_id);
        b.putString("deck_name",deck_name);


        f.setArguments(b);

        return f;
    }

}
