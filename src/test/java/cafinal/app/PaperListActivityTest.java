/*
 * Tests the screen that lists courses by page_type: buy_classes, my_classes and free_classes. open
 * builds the screen and waits until it has a list, is finishing, or shows no progress dialog,
 * which covers the loaded, closed and empty outcomes. The first language shown is Hindi; english
 * switches to the second radio button and waits for a new adapter. Course files are cached and
 * fetched again after a recent payment or once the cache is old, which the my_classes tests drive
 * through the last_payment_at and last_course_downloaded_at preferences.
 */
package cafinal.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import activities.MyApplication;
import activities.PaperContentActivity;
import activities.PaperListActivity;
import activities.VideoPlayerActivity;
import activities.WebActivity;

import gallatia.in.cafoundationflashcards.HomePageActivity;

import java.io.IOException;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class PaperListActivityTest extends AppTestBase {

    private PaperListActivity open(String page_type) throws Exception {
        Intent intent = new Intent(app(), PaperListActivity.class).putExtra("page_type", page_type);
        final PaperListActivity activity = Robolectric.buildActivity(PaperListActivity.class, intent).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.course_list);
        // Without the isFinishing and loading checks, a screen that closes or shows the empty
        // panel never gets an adapter, and the wait would not end.
        waitFor(() -> list.getAdapter() != null || activity.isFinishing() || !loading());
        return activity;
    }

    private static boolean loading() {
        Dialog latest = ShadowDialog.getLatestDialog();
        // Only a showing ProgressDialog counts; a dismissed one that is still the latest dialog
        // does not.
        return latest instanceof ProgressDialog && latest.isShowing();
    }

    private static Intent next(PaperListActivity activity, Class<?> screen) {
        // Pops the next started intent. If nothing was started it is null, and the class check
        // throws.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void english(PaperListActivity activity, RecyclerView list) throws Exception {
        // Keeps the current adapter, so the wait can tell when the language change has replaced
        // it.
        final RecyclerView.Adapter hindi = list.getAdapter();
        ((RadioButton) activity.findViewById(R.id.second)).setChecked(true);
        waitFor(() -> list.getAdapter() != hindi);
    }

    private static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        // Lays the list out tall enough that every row gets a view; before any layout,
        // findViewByPosition returns null.
        list.layout(0, 0, 1080, 10000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void buyClasses_listsTheChosenLanguagesCoursesSortedWithPrices() throws Exception {
        signIn();
        PaperListActivity activity = open("buy_classes");
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.course_list);
        assertEquals(2, list.getAdapter().getItemCount());
        // The Hindi listing, with titles in ascending order.
        assertEquals("PAPER-1: FINANCIAL REPORTING (HINDI)", text(row(list, 0), R.id.title));
        assertEquals("PAPER-2: ADVANCED FINANCIAL MANAGEMENT (HINDI)", text(row(list, 1), R.id.title));
        assertEquals("Rs. 4599", text(row(list, 0), R.id.price));
        TextView mrp = (TextView) row(list, 0).findViewById(R.id.mrp);
        assertEquals("Rs. 7499", mrp.getText().toString());
        // The MRP is shown struck through beside the lower price.
        assertTrue((mrp.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);

        english(activity, list);
        assertEquals(4, list.getAdapter().getItemCount());
        // English has four courses, and the combo sorts first.
        assertEquals("COMBO: PAPER-1 + PAPER-2 (ENGLISH)", text(row(list, 0), R.id.title));
        assertEquals("PAPER-1: FINANCIAL REPORTING", text(row(list, 1), R.id.title));
        assertEquals("PAPER-3: ADVANCED AUDITING", text(row(list, 3), R.id.title));
        // Row 3 has no separate MRP, so that view is hidden.
        assertEquals(View.GONE, row(list, 3).findViewById(R.id.mrp).getVisibility());
    }

    @Test
    public void buyClasses_buyNowOpensTheShopViewContentTheCourseAndAComboAlerts() throws Exception {
        signIn();
        PaperListActivity activity = open("buy_classes");
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.course_list);
        row(list, 0).findViewById(R.id.order_now).performClick();
        // The order URL carries the row's course id, the signed-in email and the current language.
        assertEquals("https://www.shop.example/best_courses/13/buy_from_app?oc_id=201&em=" + EMAIL + "&lang=HINDI",
                next(activity, WebActivity.class).getStringExtra("url"));
        row(list, 1).findViewById(R.id.watch_now).performClick();
        // watch_now on the second Hindi row opens that course's contents.
        assertEquals(202, next(activity, PaperContentActivity.class).getIntExtra("course_id", 0));

        english(activity, list);
        row(list, 0).findViewById(R.id.watch_now).performClick();
        assertEquals("Please check contents of individual subjects below.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A combo has no contents of its own, so it shows an alert and starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void buyClasses_noConnectionToastsAndClosesTheScreen() throws Exception {
        signIn();
        // With the server down the list cannot load, so the screen toasts and finishes and open
        // returns on isFinishing. finally restarts the server.
        StubServer.stop();
        try {
            PaperListActivity activity = open("buy_classes");
            assertTrue(activity.isFinishing());
            assertEquals("No Internet Connection!", ShadowToast.getTextOfLatestToast());
        } finally {
            StubServer.start();
        }
    }

    @Test
    public void myClasses_listsOnlyTheCoursesTheSignedInUserBoughtAndOneBoughtOnTheShopPageMinutesAgo() throws Exception {
        StubServer.buy(EMAIL, 102);
        // A purchase made under another email must not show up in this list.
        StubServer.buy("other@example.com", 101);
        signIn();
        PaperListActivity activity = open("my_classes");
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.course_list);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("PAPER-2: ADVANCED FINANCIAL MANAGEMENT", text(row(list, 0), R.id.title));

        StubServer.buy(EMAIL, 101);
        list = (RecyclerView) open("my_classes").findViewById(R.id.course_list);
        assertEquals(1, list.getAdapter().getItemCount()); // the course files are fetched again only after a payment

        Intent shop = new Intent(app(), WebActivity.class).putExtra("url", "https://www.shop.example/best_courses/13/buy_from_app?product_id=101");
        // Opening the shop page records last_payment_at, which the next lines read and move back.
        Robolectric.buildActivity(WebActivity.class, shop).setup();
        SharedPreferences user = app().getSharedPreferences("user", 0);
        Date paid = MyApplication.sdf.parse(user.getString("last_payment_at", null));
        // 3 * 60 * 1000 ms is three minutes. A payment that recent still makes the next open fetch
        // the course files again, so both bought courses appear.
        user.edit().putString("last_payment_at", MyApplication.sdf.format(new Date(paid.getTime() - 3 * 60 * 1000))).commit();
        list = (RecyclerView) open("my_classes").findViewById(R.id.course_list);
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void myClasses_courseFilesAnHourAndAHalfOldAreFetchedAgain() throws Exception {
        signIn();
        // This first open fetches the course files and records when, with no course bought yet.
        open("my_classes");
        StubServer.buy(EMAIL, 102);
        app().getSharedPreferences("user", 0).edit().putString("last_course_downloaded_at",
                MyApplication.sdf.format(new Date(System.currentTimeMillis() - 90 * 60 * 1000))).commit();
        RecyclerView list = (RecyclerView) open("my_classes").findViewById(R.id.course_list);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void buyClasses_filterNeverCachedIsFetchedBeforeListing() throws Exception {
        signIn();
        // A fresh last_course_downloaded_at alone does not skip fetching a list that was never
        // cached, so two courses still show.
        app().getSharedPreferences("user", 0).edit().putString("last_course_downloaded_at", MyApplication.sdf.format(new Date())).commit();
        RecyclerView list = (RecyclerView) open("buy_classes").findViewById(R.id.course_list);
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void courseFiles_aFailedDownloadIsReportedToTheCaller() {
        // A download that fails must reach the caller as an IOException.
        assertThrows(IOException.class, () -> MyApplication.download_file(app(),
                "https://www.coursestore.example/online_courses/999/course_file.db?em=" + EMAIL, app().getFilesDir() + "/999.db"));
    }

    @Test
    public void myClasses_noneShowsTheNoClassesPanelAndAFlaggedCustomerTheSupportAlert() throws Exception {
        signIn();
        PaperListActivity activity = open("my_classes");
        // With no course bought, the empty panel shows.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_classes).getVisibility());

        // A user with is_gallatia_customer set to 1 and no classes gets a support alert instead of
        // the panel.
        app().getSharedPreferences("user", 0).edit().putInt("is_gallatia_customer", 1).commit();
        PaperListActivity flagged = open("my_classes");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(alert).getMessage().toString().contains("support@helpdesk.example"));
        assertEquals(View.GONE, flagged.findViewById(R.id.no_classes).getVisibility());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button finishes the screen and opens the home page.
        waitFor(flagged::isFinishing);
        next(flagged, HomePageActivity.class);
    }

    @Test
    public void freeVideos_listsTheLanguagesFreeVideosAndATapPlaysIt() throws Exception {
        signIn();
        PaperListActivity activity = open("free_classes");
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.course_list);
        // Two Hindi free videos.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Ind AS Parichay", text(row(list, 0), R.id.title));
        assertEquals("Paper-1: Financial Reporting (Hindi)", text(row(list, 0), R.id.course_name));
        assertEquals("Financial Policy (Hindi)", text(row(list, 1), R.id.title));
        row(list, 0).performClick();
        Intent play = next(activity, VideoPlayerActivity.class);
        // Free videos stream. fp and fk carry the encrypted content path, which is decrypted here.
        assertTrue(play.getBooleanExtra("is_online", false));
        assertEquals("https://www.coursestore.example/content_files/20101.mp4",
                MyApplication.rand_decrypt(play.getStringExtra("fp"), play.getStringExtra("fk")));
    }

    @Test
    public void freeVideos_otherLanguageListsOnlyFreeVideosByCourseNameAlsoOfBoughtCourses() throws Exception {
        // Course 103 is bought, yet its free videos are still listed.
        StubServer.buy(EMAIL, 103);
        signIn();
        PaperListActivity activity = open("free_classes");
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.course_list);
        english(activity, list);
        // Five English free videos, ordered by course name with the combo first.
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("Combo: Paper-1 + Paper-2 (English)", text(row(list, 0), R.id.course_name));
        assertEquals("Paper-2: Advanced Financial Management", text(row(list, 3), R.id.course_name));
        assertEquals("SA 200 Explained", text(row(list, 4), R.id.title));
    }
}
