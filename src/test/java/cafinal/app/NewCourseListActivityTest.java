/*
 * Tests the downloaded-courses screen, which fetches each bought course's file into the courses
 * folder. It then either fills the course list or, when no file arrives, shows the premium message
 * instead. open waits for whichever of the two appears.
 */
package cafinal.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import activities.MyApplication;
import activities.NewCourseListActivity;
import activities.PaperListActivity;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.StubServer;

public class NewCourseListActivityTest extends AppTestBase {

    private static NewCourseListActivity open() throws Exception {
        final NewCourseListActivity activity = Robolectric.buildActivity(NewCourseListActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.course_list);
        final View premium = activity.findViewById(R.id.premium_message);
        // The list and the premium panel are alternatives, so waiting on either one covers both
        // outcomes.
        waitFor(() -> list.getAdapter() != null || premium.getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void downloadedCourses_downloadsTheCourseFilesAndListsThem() throws Exception {
        signIn();
        NewCourseListActivity activity = open();
        // The 6 items match the 6 database files checked below, one row per downloaded course
        // file.
        assertEquals(6, ((RecyclerView) activity.findViewById(R.id.course_list)).getAdapter().getItemCount());
        String[] files = new File(MyApplication.get_courses_folder(app())).list();
        Arrays.sort(files);
        assertEquals("[101.db, 102.db, 103.db, 110.db, 201.db, 202.db]", Arrays.toString(files));
    }

    @Test
    public void downloadedCourses_noneShowsThePremiumMessageWhoseButtonOpensTheBuyList() throws Exception {
        signIn();
        // With the server down no course file can arrive, which gives the empty state. The server
        // is restarted in finally before the assertions, so a failed open cannot leave it stopped.
        StubServer.stop();
        NewCourseListActivity activity;
        try {
            activity = open();
        } finally {
            StubServer.start();
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.premium_message).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.course_list).getVisibility());
        activity.findViewById(R.id.goto_prem).performClick();
        assertEquals(PaperListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void downloadedCourses_leavingWhileTheFilesDownloadIsNoCrash() throws Exception {
        signIn();
        // The null intent means this screen is started without extras.
        leaveBeforeTheLoadsRun(NewCourseListActivity.class, null);
    }
}
