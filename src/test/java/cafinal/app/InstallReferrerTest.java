/*
 * Tests the install-referrer path. A broadcast stores the utm_source value in the "user"
 * preferences, and send_referral posts it to the stub server only while ref_sent is unset and the
 * stored source is non-empty.
 */
package cafinal.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import activities.MyApplication;

import org.junit.Test;

import stubserver.StubServer;

public class InstallReferrerTest extends AppTestBase {

    /**
     * Sends the INSTALL_REFERRER broadcast and idles the main looper so the receiver runs before
     * the preferences are returned.
     */
    private static SharedPreferences install(String referrer) {
        app().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
        shadowOf(Looper.getMainLooper()).idle();
        return app().getSharedPreferences("user", 0);
    }

    @Test
    public void installReferrer_storesTheSourceAndSendsItOnce() throws Exception {
        signIn();
        SharedPreferences user = install("utm_medium=cpc&utm_source=google%5Fads");
        // The URL-encoded %5F comes back as an underscore, and utm_medium is not stored.
        assertEquals("google_ads", user.getString("referrer", null));

        MyApplication.send_referral(app());
        waitFor(() -> "sent".equals(user.getString("ref_sent", null)));
        // The toString of the whole recorded list proves exactly one referral, carrying the
        // decoded source.
        assertEquals("[{\"em\":\"" + EMAIL + "\",\"ref\":\"google_ads\"}]", StubServer.received("referral").toString());
    }

    @Test
    public void installReferrer_notSentAgainAfterRefSentNorWithoutSource() throws Exception {
        signIn();
        SharedPreferences user = install("utm_source=google");
        user.edit().putString("ref_sent", "sent").commit();
        MyApplication.send_referral(app());

        user = install("utm_medium=cpc");
        // A referrer without utm_source stores an empty source rather than keeping the earlier
        // one.
        assertEquals("", user.getString("referrer", null));
        user.edit().remove("ref_sent").commit();
        MyApplication.send_referral(app());

        // a later request on the same queue: once it has arrived, a referral would have too
        MyApplication.send_communications(app(), "BARRIER");
        waitFor(() -> StubServer.received("coupon").size() == 1);
        assertEquals(0, StubServer.received("referral").size());
    }
}
