/*
 * The launcher screen first checks the user preferences for an email. Without one, it starts LogIn
 * and finishes, so pressing back does not return here. With one, it asks MyApplication to set up a
 * discount coupon and send a referral, then wires each home button to an intent built in advance.
 * Three buttons open PaperListActivity and five open DeckListActivity, told apart by the page_type
 * or show_type extra. The last two open NewCourseListActivity and FeedbackActivity.
 */
package gallatia.in.cafoundationflashcards;

import activities.FeedbackActivity;
import activities.MyApplication;
import activities.NewCourseListActivity;
import activities.PaperListActivity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import cafinal.app.R;

/**
 * Launcher screen: sends a user without a stored email to LogIn, otherwise lists the app's screens.
 */
public class HomePageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
        // A missing key and an empty string both count as signed out.
        if (sp.getString("email", "").equals("")) {
            startActivity(new Intent(this, LogIn.class));
            finish();
            // The return skips setContentView, so no layout is built for a screen that is closing.
            return;
        }

        MyApplication.set_discount_coupon(this, true);
        MyApplication.send_referral(this);

        setContentView(R.layout.home_page_activity);

        // Each intent is built once here, and every click on its button starts that same intent
        // again.
        Intent buy_classes = new Intent(this, PaperListActivity.class);
        buy_classes.putExtra("page_type", "buy_classes");
        set_button(R.id.home_buy_classes, buy_classes);

        Intent my_classes = new Intent(this, PaperListActivity.class);
        my_classes.putExtra("page_type", "my_classes");
        set_button(R.id.home_my_classes, my_classes);

        Intent free_classes = new Intent(this, PaperListActivity.class);
        free_classes.putExtra("page_type", "free_classes");
        set_button(R.id.home_free_videos, free_classes);

        set_button(R.id.home_downloaded_courses, new Intent(this, NewCourseListActivity.class));

        Intent studymat = new Intent(this, DeckListActivity.class);
        studymat.putExtra("show_type", "studymat");
        set_button(R.id.home_study_material, studymat);

        Intent imp_files = new Intent(this, DeckListActivity.class);
        imp_files.putExtra("show_type", "imp_files");
        set_button(R.id.home_imp_files, imp_files);

        Intent question_papers = new Intent(this, DeckListActivity.class);
        question_papers.putExtra("show_type", "question_papers");
        set_button(R.id.home_question_papers, question_papers);

        Intent about = new Intent(this, DeckListActivity.class);
        about.putExtra("show_type", "about");
        set_button(R.id.home_about, about);

        Intent more_reviews = new Intent(this, DeckListActivity.class);
        more_reviews.putExtra("show_type", "more_reviews");
        set_button(R.id.home_more_reviews, more_reviews);

        set_button(R.id.home_feedback, new Intent(this, FeedbackActivity.class));
    }

    /**
     * Makes a click on the button start the given intent. The id must name a Button in
     * home_page_activity, because the findViewById result is cast and used at once.
     */
    private void set_button(int id, final Intent intent) {
        Button btn = (Button) findViewById(id);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(intent);
            }
        });
    }
}
