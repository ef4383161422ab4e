/*
 * Checks the home screen's start-up. A signed-in user sees the ten labelled buttons, and start-up
 * sends a coupon request and, with a stored referrer, a referral request to the stub server.
 * Without a signed-in email the screen hands off to LogIn and finishes itself.
 */
package cafinal.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Button;

import activities.MyApplication;
import activities.PaperListActivity;

import gallatia.in.cafoundationflashcards.HomePageActivity;
import gallatia.in.cafoundationflashcards.LogIn;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.StubServer;

public class HomePageActivityTest extends AppTestBase {

    @Test
    public void startAndHome_signedIn_showsHomeButtons() throws Exception {
        signIn();
        SharedPreferences user = app().getSharedPreferences("user", 0);
        // The referrer must be in the "user" preferences before the activity is built, because the
        // referral goes out during start-up. commit writes synchronously, so it is there in time.
        user.edit().putString("referrer", "google").commit();
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        String[] labels = {"Buy classes", "My classes", "Free videos", "Downloaded courses", "Study material",
                "Important files", "Question papers", "About", "More reviews", "Feedback"};
        // ids and labels are parallel arrays, matched by index in the loop below.
        int[] ids = {R.id.home_buy_classes, R.id.home_my_classes, R.id.home_free_videos, R.id.home_downloaded_courses,
                R.id.home_study_material, R.id.home_imp_files, R.id.home_question_papers, R.id.home_about,
                R.id.home_more_reviews, R.id.home_feedback};
        for (int i = 0; i < ids.length; i++)
            assertEquals(labels[i], ((Button) home.findViewById(ids[i])).getText().toString());

        assertNotNull(MyApplication.current_coupon);
        // Both requests go out asynchronously, and ref_sent becomes "sent" once the referral went
        // through. Waiting on both keeps the body checks below free of races.
        waitFor(() -> StubServer.received("coupon").size() == 1 && "sent".equals(user.getString("ref_sent", null)));
        assertEquals("{\"email\":\"" + EMAIL + "\",\"cc\":\"XXXXXX\"}", StubServer.received("coupon").get(0));
        assertEquals("{\"em\":\"" + EMAIL + "\",\"ref\":\"google\"}", StubServer.received("referral").get(0));

        home.findViewById(R.id.home_buy_classes).performClick();
        // getNextStartedActivity pops the intent recorded by the click; its page_type extra tells
        // PaperListActivity which list to build.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(PaperListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("buy_classes", next.getStringExtra("page_type"));
    }

    @Test
    public void startAndHome_noEmail_opensLogIn() {
        // No signIn here, so no email is stored.
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(LogIn.class.getName(), next.getComponent().getClassName());
        assertTrue(home.isFinishing());
    }
}
