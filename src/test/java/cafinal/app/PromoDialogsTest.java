/*
 * Tests the promotional ad dialog. show_ad_dialog adds a FooterAd tagged FullScreenDialog, and its
 * order button opens the buy page for the course and language held in MyApplication's static
 * fields. start_timer counts a duration down to Completed on the main looper. The static fields
 * are set per test and reset after each one.
 */
package cafinal.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import activities.MyApplication;
import activities.WebActivity;

import fragments.FooterAd;

import gallatia.in.cafoundationflashcards.HomePageActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

public class PromoDialogsTest extends AppTestBase {

    @After
    public void resetCourse() {
        // Static fields outlive the test; resetting them keeps course 101 and English from leaking
        // into later tests.
        MyApplication.CURRENT_COURSE = 0;
        MyApplication.CURRENT_LANG = "";
    }

    private static void idleFor(Duration d) {
        // Advances the main looper's clock by d, running each task that falls due by then.
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    @Test
    public void promoDialogs_adDialogOrderOpensTheBuyPageAndItsTimerCountsDown() {
        signIn();
        MyApplication.CURRENT_COURSE = 101;
        MyApplication.CURRENT_LANG = "English";
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        MyApplication.show_ad_dialog(home);
        // Runs the posted fragment transaction, so the dialog fragment can be found by its tag.
        idleFor(Duration.ZERO);
        FooterAd ad = (FooterAd) home.getSupportFragmentManager().findFragmentByTag("FullScreenDialog");
        assertTrue(ad.getDialog().isShowing());
        ad.getView().findViewById(R.id.order_now).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://www.lessonhub.example/best_courses/13/buy_from_app?product_id=101&em=" + EMAIL + "&lang=English",
                next.getStringExtra("url"));

        TextView timer = new TextView(home);
        ad.start_timer(timer, 3725000);
        idleFor(Duration.ofSeconds(1));
        // 3725000 ms is 3725 s, that is 1 h 2 min 5 s, shown as hours, minutes and seconds.
        assertEquals("01:02:05", timer.getText().toString());
        idleFor(Duration.ofSeconds(3725));
        // Once the full duration has passed, the countdown ends on Completed.
        assertEquals("Completed", timer.getText().toString());
    }
}
