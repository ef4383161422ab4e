/*
 * Tests the adapter that PaperListActivity builds for the "buy_classes" page. Its language chooser
 * sends the user to a shop page in WebActivity for the product of the language picked. Its file
 * picker sends a picked .enc file to the video player, with the path encrypted and the player
 * marked as offline. The activity field keeps the screen that built the adapter so next() can read
 * the activity it started.
 */
package cafinal.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import activities.MyApplication;
import activities.PaperListActivity;
import activities.VideoPlayerActivity;
import activities.WebActivity;

import adapters.CourseListAdapter;

import com.github.angads25.filepicker.view.FilePickerDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class CourseListAdapterTest extends AppTestBase {

    private PaperListActivity activity;

    /** The adapter of the buy list, as PaperListActivity makes it. */
    private CourseListAdapter adapter() throws Exception {
        signIn();
        Intent intent = new Intent(app(), PaperListActivity.class).putExtra("page_type", "buy_classes");
        activity = Robolectric.buildActivity(PaperListActivity.class, intent).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.course_list);
        // The buy list loads in the background; the adapter is read only after the list has one.
        waitFor(() -> list.getAdapter() != null);
        return (CourseListAdapter) list.getAdapter();
    }

    private Intent next(Class<?> screen) {
        // Takes the most recent started intent and checks which screen it targets, failing if it
        // is a different one.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void courseFilePickerAndLanguageChooser_hindiChoiceOpensItsShopPage() throws Exception {
        // Row 1 of the chooser is the Hindi choice; picking it opens the shop page for the third
        // argument's product, 201, with the signed-in email.
        adapter().show_exam_chooser("Paper-1", 101, 201);
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView choices = chooser.getListView();
        assertEquals(" HINDI ", choices.getAdapter().getItem(1).toString());
        choices.performItemClick(null, 1, 1);
        assertEquals("https://www.shop.example/buy_course?product_id=201&em=" + EMAIL,
                next(WebActivity.class).getStringExtra("url"));
    }

    @Test
    public void courseFilePickerAndLanguageChooser_pickedEncFilePlaysInThePlayer() throws Exception {
        // Only the file's path is checked later, so its bytes just make the file exist for the
        // picker.
        File enc = new File(app().getFilesDir(), "lecture.enc");
        try (FileOutputStream out = new FileOutputStream(enc)) {
            out.write(new byte[16]);
        }
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        adapter().show_dialog();
        FilePickerDialog picker = (FilePickerDialog) ShadowDialog.getLatestDialog();
        // Marks the file as chosen and presses the picker's select button, as a user would.
        picker.markFiles(Collections.singletonList(enc.getAbsolutePath()));
        picker.findViewById(com.github.angads25.filepicker.R.id.select).performClick();
        Intent play = next(VideoPlayerActivity.class);
        assertEquals(enc.getAbsolutePath(), MyApplication.rand_decrypt(play.getStringExtra("fp"), play.getStringExtra("fk")));
        // A file picked from storage is played as offline.
        assertFalse(play.getBooleanExtra("is_online", false));
    }
}
