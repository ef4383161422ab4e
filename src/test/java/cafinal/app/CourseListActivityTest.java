/*
 * Drives the course list screen under Robolectric with a signed-in user and the stub backend. The
 * tests check that the paper and language spinners choose which course tree loads, that the unlock
 * bar and unlock header follow what was bought, that an unusable cached filter is fetched again,
 * and that leaving before the loads run does not crash. Helpers open the screen and wait for its
 * list adapter, and force a layout so rows exist as views. Choosing a spinner item waits until the
 * list holds a different adapter object, which marks the new tree as loaded.
 */
package cafinal.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import activities.CourseListActivity;
import activities.MyApplication;
import activities.WebActivity;

import com.jaredrummler.materialspinner.MaterialSpinner;

import fragments.CourseContentFragment;

import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.StubServer;

public class CourseListActivityTest extends AppTestBase {

    private static CourseListActivity open() throws Exception {
        // The course list is read for the stored email, so the user must be signed in before the
        // screen is built.
        signIn();
        CourseListActivity activity = Robolectric.buildActivity(CourseListActivity.class).setup().get();
        // The tree loads in the background, so the list has no adapter right after setup; waiting
        // for one means the first tree is shown.
        waitFor(() -> list(activity).getAdapter() != null);
        return activity;
    }

    private static RecyclerView list(CourseListActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.content_list);
    }

    private static TextView title(CourseListActivity activity, int position) {
        RecyclerView list = list(activity);
        // A RecyclerView has no child views until it is measured and laid out, so without these
        // two calls findViewByPosition would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 10000);
        return (TextView) list.getLayoutManager().findViewByPosition(position).findViewById(R.id.tv_header);
    }

    private static String firstChapter(CourseListActivity activity) {
        return title(activity, 0).getText().toString();
    }

    /** Stores a time in the "user" preferences as the app does, minutes before now. */
    private static void stored(String key, long minutesAgo) {
        // The time is formatted with the app's own sdf so the app can parse it back; minutesAgo *
        // 60000 turns minutes into milliseconds, e.g. 2890 minutes (two days and ten minutes)
        // gives 173,400,000 ms.
        app().getSharedPreferences("user", 0).edit()
                .putString(key, MyApplication.sdf.format(new Date(System.currentTimeMillis() - minutesAgo * 60000))).commit();
    }

    /** Picks item index in the spinner's drop-down (which leaves out the selected item) and waits for the new tree. */
    private static void choose(CourseListActivity activity, int spinner, int index) throws Exception {
        MaterialSpinner s = (MaterialSpinner) activity.findViewById(spinner);
        // The drop-down leaves out the selected item, so items after it move up one row: with item
        // 0 selected, index 2 is row 1, while index 0 stays row 0.
        int row = index > s.getSelectedIndex() ? index - 1 : index;
        // The current adapter is kept so the wait below ends only once a new adapter is set, not
        // on the old tree.
        RecyclerView.Adapter before = list(activity).getAdapter();
        s.getListView().performItemClick(null, row, row);
        // Confirms that the clicked row mapped back to the intended item before waiting.
        assertEquals(index, s.getSelectedIndex());
        waitFor(() -> list(activity).getAdapter() != before);
    }

    /** Whether the unlock bar and the unlock header show (they must agree). */
    private static boolean unlockShown(CourseListActivity activity) {
        int bar = activity.findViewById(R.id.unlock_bar).getVisibility();
        // Both views must show or hide together; the test fails here if they ever differ.
        assertEquals(bar, activity.findViewById(R.id.header_vid).getVisibility());
        return bar == View.VISIBLE;
    }

    @Test
    public void myCourses_spinnersChooseTheCourseAndItsTreeLoadsWithTheUnlockBar() throws Exception {
        CourseListActivity activity = open();
        assertEquals("Chapter 1: Ind AS Framework", firstChapter(activity));
        // The first paper's tree has three rows in the English course.
        assertEquals(3, list(activity).getAdapter().getItemCount());
        assertTrue(unlockShown(activity));

        choose(activity, R.id.paper_spinner, 1);
        assertEquals("Chapter 1: Financial Policy", firstChapter(activity));
        CourseContentFragment frag = (CourseContentFragment) activity.getSupportFragmentManager().findFragmentById(R.id.course_content);
        // Gives the fragment a known first video path, so the player intent started by the two
        // taps below can be checked against it.
        frag.refresh_list(0, "/downloads/10201.enc"); // the first video of the paper shown
        title(activity, 0).performClick();
        title(activity, 1).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        // The path travels encrypted in "fp" with its key in "fk"; decrypting with that key must
        // give back the exact path.
        assertEquals("/downloads/10201.enc", MyApplication.rand_decrypt(play.getStringExtra("fp"), play.getStringExtra("fk")));
        choose(activity, R.id.language_spinner, 1);
        assertEquals("Adhyay 1: Financial Policy", firstChapter(activity));

        activity.findViewById(R.id.unlock_all).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // With paper index 1 in Hindi chosen, the unlock page asks for product 202 with the user's
        // email and the HINDI language.
        assertTrue(web.getStringExtra("url").endsWith("product_id=202&em=" + EMAIL + "&lang=HINDI"));

        choose(activity, R.id.language_spinner, 0);
        choose(activity, R.id.paper_spinner, 2);
        choose(activity, R.id.language_spinner, 1); // Hindi has two papers: its first is shown
        assertEquals("Adhyay 1: Ind AS Framework", firstChapter(activity));
    }

    @Test
    public void myCourses_unlockBarAndHeaderHideWhenAllIsBoughtAndShowForAnotherPaper() throws Exception {
        fetchCourse(); // two days before the purchase
        // The course file was stored two days and ten minutes ago, before the purchase made next.
        stored("last_course_downloaded_at", 2 * 24 * 60 + 10);
        StubServer.buy(EMAIL, 101);
        CourseListActivity activity = open();
        // With everything of this course bought, the unlock parts are hidden for its paper, but
        // the next paper still shows them.
        assertFalse(unlockShown(activity));
        choose(activity, R.id.paper_spinner, 1);
        assertTrue(unlockShown(activity));
    }

    @Test
    public void myCourses_anUnusableCachedFilterIsFetchedAgain() throws Exception {
        fetchCourse();
        // Both times are set to now, so the cached filter would be used, but the stored filter is
        // an empty JSON array; the screen must fetch the filter again to show the first chapter.
        stored("last_course_downloaded_at", 0);
        stored("last_filter_downloaded", 0);
        app().getSharedPreferences("user", 0).edit().putString("filter_data", "[]").commit();
        assertEquals("Chapter 1: Ind AS Framework", firstChapter(open()));
    }

    @Test
    public void myCourses_leavingWhileTheCoursesLoadIsNoCrash() throws Exception {
        signIn();
        // The screen is opened with no intent at all.
        leaveBeforeTheLoadsRun(CourseListActivity.class, null);
    }
}
