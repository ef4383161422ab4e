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
import activities.WebActivity;

import com.jaredrummler.materialspinner.MaterialSpinner;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.StubServer;

public class CourseListActivityTest extends AppTestBase {

    private static CourseListActivity open() throws Exception {
        signIn();
        CourseListActivity activity = Robolectric.buildActivity(CourseListActivity.class).setup().get();
        waitFor(() -> list(activity).getAdapter() != null);
        return activity;
    }

    private static RecyclerView list(CourseListActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.content_list);
    }

    private static String firstChapter(CourseListActivity activity) {
        RecyclerView list = list(activity);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 10000);
        return ((TextView) list.getLayoutManager().findViewByPosition(0).findViewById(R.id.tv_header)).getText().toString();
    }

    /** Picks item index in the spinner's drop-down (which leaves out the selected item) and waits for the new tree. */
    private static void choose(CourseListActivity activity, int spinner, int index) throws Exception {
        MaterialSpinner s = (MaterialSpinner) activity.findViewById(spinner);
        int row = index > s.getSelectedIndex() ? index - 1 : index;
        RecyclerView.Adapter before = list(activity).getAdapter();
        s.getListView().performItemClick(null, row, row);
        assertEquals(index, s.getSelectedIndex());
        waitFor(() -> list(activity).getAdapter() != before);
    }

    /** Whether the unlock bar and the unlock header show (they must agree). */
    private static boolean unlockShown(CourseListActivity activity) {
        int bar = activity.findViewById(R.id.unlock_bar).getVisibility();
        assertEquals(bar, activity.findViewById(R.id.header_vid).getVisibility());
        return bar == View.VISIBLE;
    }

    @Test
    public void myCourses_spinnersChooseTheCourseAndItsTreeLoadsWithTheUnlockBar() throws Exception {
        CourseListActivity activity = open();
        assertEquals("Chapter 1: Ind AS Framework", firstChapter(activity));
        assertEquals(3, list(activity).getAdapter().getItemCount());
        assertTrue(unlockShown(activity));

        choose(activity, R.id.paper_spinner, 1);
        assertEquals("Chapter 1: Financial Policy", firstChapter(activity));
        choose(activity, R.id.language_spinner, 1);
        assertEquals("Adhyay 1: Financial Policy", firstChapter(activity));

        activity.findViewById(R.id.unlock_all).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").endsWith("product_id=202&em=" + EMAIL + "&lang=HINDI"));
    }

    @Test
    public void myCourses_unlockBarAndHeaderHideWhenAllIsBoughtAndShowForAnotherPaper() throws Exception {
        StubServer.buy(EMAIL, 101);
        CourseListActivity activity = open();
        assertFalse(unlockShown(activity));
        choose(activity, R.id.paper_spinner, 1);
        assertTrue(unlockShown(activity));
    }
}
