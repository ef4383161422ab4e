/*
 * Tests VideoContentActivity, which lists one course section's folders, videos and PDFs from the
 * data that fetchCourse prepares. open builds the activity for a section, as a pro or a non-pro
 * user, and row lays out its list so that single rows can be clicked. sync clears the
 * "video_classes" preferences, runs one fragment download and waits until "cd_d" is written again.
 * cached then reads the stored rows back from CourseDatabaseHelper. The tests cover folder and
 * video navigation, the lock for non-pro users, opening a PDF, and how a re-sync replaces cached
 * rows.
 */
package cafinal.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import activities.MyApplication;
import activities.VideoContentActivity;
import activities.WebActivity;

import db.CourseDatabaseHelper;
import fragments.VideoContentFragment;

import java.util.ArrayList;
import java.util.List;

import models.VideoContent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class VideoContentActivityTest extends AppTestBase {

    /**
     * The section number is passed as both parent_id and course_section_id. Course and product are
     * both fixed at 101.
     */
    private static VideoContentActivity open(int section, int is_pro) throws Exception {
        fetchCourse();
        Intent intent = new Intent(app(), VideoContentActivity.class).putExtra("course_id", 101)
                .putExtra("parent_id", section).putExtra("course_section_id", section)
                .putExtra("is_pro", is_pro).putExtra("product_id", 101);
        return Robolectric.buildActivity(VideoContentActivity.class, intent).setup().get();
    }

    private static View row(VideoContentActivity activity, int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.content_list);
        // Robolectric gives the list no size on its own. Without measure and layout, the layout
        // manager creates no row views and findViewByPosition returns null.
        list.measure(0, 0);
        // A tall height lets every row of a short list be laid out at once. Each call lays the
        // list out again, so rows follow the adapter's current data.
        list.layout(0, 0, 1080, 10000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** Runs one server sync and waits until it has stored its answer. */
    private static void sync(Runnable call) throws Exception {
        SharedPreferences done = app().getSharedPreferences("video_classes", 0);
        // Without clearing, a "cd_d" left by an earlier sync would end the wait before this call
        // had stored anything.
        done.edit().clear().commit();
        call.run();
        waitFor(() -> done.contains("cd_d"));
    }

    /** The cached rows under a section (0: the course's top folders): id, title, whether it has a URL. */
    private static List<String> cached(CourseDatabaseHelper db, int section) {
        List<String> out = new ArrayList<>();
        // Section 0 maps straight to parent 0, the course's top level. Any other section is first
        // turned into its stored parent id by getId, which returns a long.
        for (VideoContent vc : db.getVideoContents(section == 0 ? 0 : (int) db.getId(section, 101), 101))
            out.add(vc.getVideo_content_id() + " " + vc.getVideo_title() + " " + (vc.getVideo_url() != null && !vc.getVideo_url().isEmpty()));
        return out;
    }

    @Test
    public void courseFolders_listsASectionsFoldersAndVideosWhichOpen() throws Exception {
        VideoContentActivity activity = open(1012, 1);
        assertEquals("Case Studies", ((TextView) row(activity, 0).findViewById(R.id.title)).getText().toString());
        assertEquals("Ind AS 103 Overview", ((TextView) row(activity, 1).findViewById(R.id.title)).getText().toString());
        row(activity, 0).performClick();
        Intent folder = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoContentActivity.class.getName(), folder.getComponent().getClassName());
        // A folder opens the same activity one level down, with parent and section both set to the
        // folder's id, 1013.
        assertEquals(1013, folder.getIntExtra("parent_id", 0));
        assertEquals(1013, folder.getIntExtra("course_section_id", 0));
        row(activity, 1).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        // The video URL travels encrypted in "fp" with the key in "fk". Decrypting them must give
        // back the plain URL.
        assertEquals("https://www.coursestore.example/content_files/10104.mp4",
                MyApplication.rand_decrypt(play.getStringExtra("fp"), play.getStringExtra("fk")));
    }

    @Test
    public void courseFolders_videosAreLockedForNonProWhoseBuyOpensTheProduct_proSeesThemAndAPdfOpensAsPdf() throws Exception {
        // With is_pro 0, section 1011 shows the lock dialog as soon as the screen opens.
        VideoContentActivity activity = open(1011, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.buy).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.coursestore.example/buy_course?product_id=101&em=" + EMAIL, web.getStringExtra("url"));
        assertTrue(activity.isFinishing());

        // Resets the dialog record so the check below sees only dialogs from the second, pro
        // activity.
        ShadowDialog.reset();
        activity = open(1011, 1);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("Chapter 1 Notes", ((TextView) row(activity, 2).findViewById(R.id.title)).getText().toString());
        row(activity, 2).performClick();
        Intent pdf = shadowOf(activity).getNextStartedActivity();
        // A PDF row opens through ACTION_VIEW with the PDF type and the plain URL as data, not
        // through the encrypted extras that videos use.
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertEquals("application/pdf", pdf.getType());
        assertEquals("https://www.coursestore.example/content_files/10103.pdf", pdf.getDataString());
    }

    @Test
    public void courseFolders_syncCachesSectionsAndVideosAndResyncDropsStaleOnesOfThatSectionOnly() throws Exception {
        VideoContentFragment frag = (VideoContentFragment) open(1012, 0).getSupportFragmentManager().findFragmentByTag("video_content");
        CourseDatabaseHelper db = MyApplication.getHelper(app());
        sync(() -> frag.download_course_content_data(101, false));
        sync(() -> frag.download_course_sub_content_data(101, false, 1011, 0));
        sync(() -> frag.download_course_sub_content_data(101, false, 1012, 0));
        // Checks that the syncs leave the "open_count" preference at "0".
        assertEquals("0", db.get_pref("open_count"));
        // 10102 is cached without a URL, so its flag is false.
        assertEquals("[10101 Introduction to Ind AS true, 10102 Conceptual Framework false, 10103 Chapter 1 Notes true]",
                cached(db, 1011).toString());

        // Adds a row to each section that the server does not list. Only 1011 is synced again, so
        // 99 must go and 98 must stay.
        stale(db, 1011, 99);
        stale(db, 1012, 98);
        sync(() -> frag.download_course_sub_content_data(101, false, 1011, 0));
        assertEquals(3, cached(db, 1011).size());
        assertTrue(cached(db, 1012).contains("98 Dropped false"));
        // The top-level folders are cached with content id 0.
        assertTrue(cached(db, 0).containsAll(List.of("0 Chapter 1: Ind AS Framework false", "0 Chapter 2: Business Combinations false")));
    }

    /** A cached video of that section that the server no longer lists. */
    private static void stale(CourseDatabaseHelper db, int section, int id) {
        // The row uses the same parent-id lookup as cached, so it is listed under that section. It
        // has no URL, so cached reports it as false.
        VideoContent vc = new VideoContent();
        vc.setCourse_id(101);
        vc.setCourse_section_id(section);
        vc.setParent_id((int) db.getId(section, 101));
        vc.setVideo_content_id(id);
        vc.setVideo_title("Dropped");
        vc.setContent_type("Video");
        db.create_video_content(vc);
    }
}
