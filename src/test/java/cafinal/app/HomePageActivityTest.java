package cafinal.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import gallatia.in.cafoundationflashcards.HomePageActivity;
import gallatia.in.cafoundationflashcards.LogIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomePageActivityTest {

    @Test
    public void startAndHome_signedIn_showsHomeButtons() {
        RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).edit()
                .putString("email", "student@example.com").commit();
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        String[] labels = {"Buy classes", "My classes", "Free videos", "Downloaded courses", "Study material",
                "Important files", "Question papers", "About", "More reviews", "Feedback"};
        int[] ids = {R.id.home_buy_classes, R.id.home_my_classes, R.id.home_free_videos, R.id.home_downloaded_courses,
                R.id.home_study_material, R.id.home_imp_files, R.id.home_question_papers, R.id.home_about,
                R.id.home_more_reviews, R.id.home_feedback};
        for (int i = 0; i < ids.length; i++)
            assertEquals(labels[i], ((Button) home.findViewById(ids[i])).getText().toString());
    }

    @Test
    public void startAndHome_noEmail_opensLogIn() {
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(LogIn.class.getName(), next.getComponent().getClassName());
        assertTrue(home.isFinishing());
    }
}
