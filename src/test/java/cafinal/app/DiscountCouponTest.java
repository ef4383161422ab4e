/*
 * Tests the discount coupon that MyApplication keeps in current_coupon and in the "user"
 * preferences, under keys ending in slot 0 or 1. When set_discount_coupon is told to generate, it
 * makes a coupon or reads a stored one back. An expired first coupon blocks the second one until a
 * week has passed, and a new coupon is sent to the backend. The tests also cover the countdown on
 * the about and content screens, which stops when its screen is destroyed, the gift popup, and the
 * offer button on the shop page, whose close scales the button down and back. When told not to
 * generate, no coupon is made.
 */
package cafinal.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import activities.MyApplication;
import activities.PaperContentActivity;
import activities.WebActivity;

import gallatia.in.cafoundationflashcards.DeckListActivity;

import java.time.Duration;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

public class DiscountCouponTest extends AppTestBase {

    private static SharedPreferences user() {
        return app().getSharedPreferences("user", 0);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String daysAgo(int days) {
        // The long literal keeps days * 86400000 from overflowing int, which it would past 24
        // days; 8 days gives 691,200,000 ms.
        return MyApplication.sdf.format(new Date(System.currentTimeMillis() - days * 86400000L));
    }

    private static long hoursLeft() {
        // One minute is added before the whole-hour division, so a two-hour coupon read a few
        // seconds later still counts as 2: 7,199,990 + 60,000 = 7,259,990, which divided by
        // 3,600,000 is 2.
        return (MyApplication.current_coupon.getExpiry().getTime() - System.currentTimeMillis() + 60000) / 3600000;
    }

    @Test
    public void discountCoupon_screenShowsCountdownAndGiftOpensOfferWhoseCloseAnimatesTheWebButton() throws Exception {
        signIn();
        MyApplication.set_discount_coupon(app(), true);
        Intent about = new Intent(app(), DeckListActivity.class).putExtra("show_type", "about");
        ActivityController<DeckListActivity> controller = Robolectric.buildActivity(DeckListActivity.class, about).setup();
        DeckListActivity deck = controller.get();
        // The countdown and coupon views are filled by work posted to the main looper, so it runs
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = deck.getWindow().getDecorView();
        // The first coupon lasts 24 hours; the pattern allows up to nine seconds gone between
        // making the coupon and reading the text.
        assertTrue(text(screen, R.id.expiry_time).matches("EXPIRES IN - (24:00:00|23:59:5\\d)"));
        assertEquals(View.VISIBLE, deck.findViewById(R.id.gift).getVisibility());

        deck.findViewById(R.id.gift).performClick();
        View popup = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("XXXXXX", text(popup, R.id.coupon_code));
        assertTrue(text(popup, R.id.offer_description).endsWith("FLAT 7% OFF"));

        // check_coupon fills the discount code view on the given root with the code it shows.
        MyApplication.check_coupon(deck, screen);
        assertEquals("APPSTUD", text(screen, R.id.discount_code));

        Intent page = new Intent(app(), WebActivity.class).putExtra("url", "https://www.shop.example/");
        WebActivity web = Robolectric.buildActivity(WebActivity.class, page).setup().get();
        View fab = web.findViewById(R.id.offer_fab);
        // The shop page shows the offer button while a coupon is current.
        assertEquals(View.VISIBLE, fab.getVisibility());
        fab.performClick();
        Dialog offer = ShadowDialog.getLatestDialog();
        offer.findViewById(R.id.ib_close).performClick();
        assertFalse(offer.isShowing());
        // Closing the offer scales the button to half size at once, and after one second of looper
        // time it is back to full size.
        assertEquals(0.5f, fab.getScaleX(), 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1f, fab.getScaleX(), 0);

        // the countdown stops with its screen
        controller.pause().stop().destroy();
        // After the screen is destroyed, three seconds of looper time must leave the countdown
        // text unchanged.
        String left = text(screen, R.id.expiry_time);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(left, text(screen, R.id.expiry_time));
    }

    @Test
    public void discountCoupon_contentScreensCountdownStopsWhenTheScreenIsClosed() throws Exception {
        fetchCourse();
        MyApplication.set_discount_coupon(app(), true);
        Intent content = new Intent(app(), PaperContentActivity.class).putExtra("course_id", 101);
        ActivityController<PaperContentActivity> c = Robolectric.buildActivity(PaperContentActivity.class, content).setup();
        TextView expiry = (TextView) c.get().findViewById(R.id.expiry_time);
        waitFor(() -> ((RecyclerView) c.get().findViewById(R.id.content_list)).getAdapter() != null);
        c.pause().stop().destroy();
        // The text is cleared after the screen closes, so any later tick that wrote to it would
        // make the check below fail.
        expiry.setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("", expiry.getText().toString());
    }

    @Test
    public void discountCoupon_expiredFirstGivesNoneUntilAWeekLaterThenTheSecond() throws Exception {
        signIn();
        // The first coupon expired six days ago, under a week, so no second coupon is issued yet.
        user().edit().putString("coupon_code1", "SECOND").putString("coupon_expiry_date0", daysAgo(6)).commit();
        MyApplication.set_discount_coupon(app(), true);
        assertNull(MyApplication.current_coupon);

        user().edit().putString("coupon_expiry_date0", daysAgo(8)).commit();
        MyApplication.set_discount_coupon(app(), true);
        // At eight days the second slot's stored code is used, with two hours left.
        assertEquals("SECOND", MyApplication.current_coupon.getCoupon_code());
        assertEquals(2, hoursLeft());
        // Issuing the coupon posts it to the backend, in the background, once, with its code in
        // the "cc" field.
        waitFor(() -> StubServer.received("coupon").size() == 1);
        assertTrue(StubServer.received("coupon").get(0).contains("\"cc\":\"SECOND\""));

        // on the next start the same coupon is read back
        MyApplication.current_coupon = null;
        MyApplication.set_discount_coupon(app(), true);
        assertEquals("SECOND", MyApplication.current_coupon.getCoupon_code());
        assertEquals(5, MyApplication.current_coupon.getPercentage());
        assertEquals(2, hoursLeft());
    }

    @Test
    public void discountCoupon_withoutGenerateNoneIsMade() {
        signIn();
        MyApplication.set_discount_coupon(app(), false);
        assertNull(MyApplication.current_coupon);
        // Nothing is written for slot 0 either.
        assertNull(user().getString("coupon_expiry_date0", null));

        user().edit().putString("coupon_expiry_date0", daysAgo(8)).commit();
        MyApplication.set_discount_coupon(app(), false);
        assertNull(MyApplication.current_coupon);
        // Even with the first coupon expired over a week ago, no second coupon is written.
        assertNull(user().getString("coupon_expiry_date1", null));
    }
}
