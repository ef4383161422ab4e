/*
 * Tests the course content screen for course 101. fetchCourse supplies the course database, open
 * builds the activity and waits for its list, and row lays the list out so rows can be clicked and
 * read. Chapters start collapsed; clicking a chapter header inserts its items below it, so
 * positions after that click count both chapters and items. Playback is checked through the player
 * intent, whose fp and fk extras rand_decrypt turns back into a path. Downloads land in the
 * external-storage courses folder that downloads reads.
 */
package cafinal.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import activities.MyApplication;
import activities.PaperContentActivity;
import activities.WebActivity;

import fragments.PaperContentFragment;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class PaperContentTest extends AppTestBase {

    private static final String FILES = "https://www.coursestore.example/content_files/";
    /**
     * Set by each call to open; a second open replaces it with a fresh screen.
     */
    private PaperContentActivity activity;

    private void open() throws Exception {
        Intent intent = new Intent(app(), PaperContentActivity.class).putExtra("course_id", 101);
        activity = Robolectric.buildActivity(PaperContentActivity.class, intent).setup().get();
        waitFor(() -> list().getAdapter() != null);
    }

    private RecyclerView list() {
        return (RecyclerView) activity.findViewById(R.id.content_list);
    }

    private View row(int position, int id) {
        // Measuring and laying out at 1080 by 10000 pixels makes the RecyclerView create views for
        // its rows. Without a layout pass, findViewByPosition returns null.
        list().measure(0, 0);
        list().layout(0, 0, 1080, 10000);
        return list().getLayoutManager().findViewByPosition(position).findViewById(id);
    }

    private String text(int position, int id) {
        return ((TextView) row(position, id)).getText().toString();
    }

    private Intent next() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The file the player was started with (streamed). */
    private String played() throws Exception {
        Intent play = next();
        assertTrue(play.getBooleanExtra("is_online", false));
        return MyApplication.rand_decrypt(play.getStringExtra("fp"), play.getStringExtra("fk"));
    }

    private static File[] downloads() {
        // listFiles returns null while the folder does not exist, so callers index the result only
        // after a download.
        return new File(Environment.getExternalStorageDirectory(), "CA Final Downloads/courses").listFiles();
    }

    @Test
    public void courseContent_chaptersCountExpandFreeVideoPlaysLockedOneOffersUnlock() throws Exception {
        fetchCourse();
        open();
        // Three chapter rows before any expansion.
        assertEquals(3, list().getAdapter().getItemCount());
        assertEquals("Chapter 1: Ind AS Framework", text(0, R.id.tv_header));
        assertEquals("1", text(0, R.id.unlocked));
        assertEquals("3", text(0, R.id.locked));
        assertEquals("1", text(1, R.id.locked)); // its sub-folder is no class

        row(0, R.id.tv_header).performClick();
        // Expanding chapter 0 raised the count from 3 to 6, so its items now sit at positions 1 to
        // 3 and the other chapters move down.
        assertEquals(6, list().getAdapter().getItemCount());
        row(1, R.id.tv_header).performClick();
        // Item 1 is free, so it plays streamed without an unlock prompt.
        assertEquals(FILES + "10101.mp4", played());

        row(2, R.id.tv_header).performClick();
        // Item 2 is locked for a user who has not bought 101, so clicking it opens the unlock
        // dialog instead of playing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.call_text).performClick();
        Intent dial = next();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5550100100", dial.getDataString());
        dialog.findViewById(R.id.buy_btn).performClick();
        Intent web = next();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").startsWith("https://shop.example/best_courses/13/buy_from_app?product_id=101&em=" + EMAIL));
        // Choosing buy dismisses the dialog after starting the shop page.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void courseContent_boughtVideoPlaysAndPdfDownloadsWithProgressThenOpens() throws Exception {
        // Recorded before fetchCourse, so the fetched course data marks 101 as bought.
        StubServer.buy(EMAIL, 101);
        fetchCourse();
        open();
        row(0, R.id.tv_header).performClick();
        row(2, R.id.tv_header).performClick();
        // With the course bought, item 2 now plays streamed.
        assertEquals(FILES + "10102.mp4", played());

        row(3, R.id.tv_header).performClick(); // a PDF's title downloads it too
        assertEquals(View.VISIBLE, row(3, R.id.tv_header).getVisibility());
        // Rebinding checks that the adapter keeps the progress state across binds while the
        // download runs.
        list().getAdapter().notifyDataSetChanged(); // its row is bound again while it downloads
        assertEquals(View.VISIBLE, row(3, R.id.line_progress).getVisibility());
        waitFor(() -> "Downloaded..".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, row(3, R.id.line_progress).getVisibility());
        File pdf = downloads()[0];
        // The stub file is 3000 bytes, so this shows the whole file was written.
        assertEquals(3000, pdf.length());
        row(3, R.id.download_icon).performClick();
        Intent view = next();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // Once downloaded, the icon opens the local file as a PDF instead of downloading it again.
        assertEquals(Uri.fromFile(pdf), view.getData());
    }

    @Test
    public void courseContent_downloadOfTheWrongSizeIsRefusedThenDeleted() throws Exception {
        // fetchCourse returns the course database path. Lowering the stored video_size of 10101 to
        // 100 makes the real download disagree with the expected size.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(fetchCourse(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("update course_contents set video_size=? where video_content_id=?", new Object[]{100, 10101});
        db.close();
        open();
        row(0, R.id.tv_header).performClick();
        row(1, R.id.download_icon).performClick();
        waitFor(() -> "Download Failed!".equals(ShadowToast.getTextOfLatestToast()));
        list().getAdapter().notifyDataSetChanged();
        // After the failure, the row returns to its download state.
        assertEquals(View.GONE, row(1, R.id.line_progress).getVisibility());
        assertEquals(View.VISIBLE, row(1, R.id.download_icon).getVisibility());
        row(1, R.id.tv_header).performClick();
        assertEquals(FILES + "10101.mp4", played()); // streamed, not the bad copy

        // The refused file is still on disk right after the failure; reopening the screen must
        // remove it.
        File bad = downloads()[0];
        open();
        assertFalse(bad.exists());
    }

    @Test
    public void courseContent_aVideoDownloadsAndIsFoundForAnEmailWithAnAccent() throws Exception {
        fetchCourse();
        // The email changes after the course was fetched, so the download is stored and looked up
        // under a non-ASCII address.
        app().getSharedPreferences("user", 0).edit().putString("email", "zo\u00eb@example.com").commit();
        open();
        row(0, R.id.tv_header).performClick();
        row(1, R.id.download_icon).performClick();
        waitFor(() -> "Downloaded..".equals(ShadowToast.getTextOfLatestToast()));
        // A fresh screen must find the downloaded file on disk, not in the first screen's memory.
        open();
        row(0, R.id.tv_header).performClick();
        row(1, R.id.tv_header).performClick();
        assertFalse(next().getBooleanExtra("is_online", false)); // the downloaded copy plays
    }

    @Test
    public void courseContent_aRecreatedViewMarksItsOwnVideoDownloaded() throws Exception {
        fetchCourse();
        open();
        FragmentManager fm = activity.getSupportFragmentManager();
        PaperContentFragment frag = (PaperContentFragment) fm.findFragmentById(R.id.frag_container);
        // Detaching and reattaching destroys and recreates the fragment's view and rebuilds the
        // list. refresh_list must then update the new view's adapter.
        fm.beginTransaction().detach(frag).commitNow();
        fm.beginTransaction().attach(frag).commitNow();
        waitFor(() -> list().getAdapter() != null);
        // Reports a finished download at the given path to the recreated fragment, with no real
        // file behind it.
        frag.refresh_list(0, "/downloads/10101.enc");
        row(0, R.id.tv_header).performClick();
        row(1, R.id.tv_header).performClick();
        Intent play = next();
        // The player receives the exact path given to refresh_list, so the marked item plays as a
        // download.
        assertEquals("/downloads/10101.enc", MyApplication.rand_decrypt(play.getStringExtra("fp"), play.getStringExtra("fk")));
    }

    @Test
    public void courseContent_leavingWhileTheCourseLoadsIsNoCrash() throws Exception {
        fetchCourse();
        // The same intent as open, so the screen loads the same course.
        leaveBeforeTheLoadsRun(PaperContentActivity.class, new Intent(app(), PaperContentActivity.class).putExtra("course_id", 101));
    }
}
