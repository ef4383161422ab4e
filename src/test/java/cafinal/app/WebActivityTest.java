/*
 * Opens WebActivity with a "url" extra and checks that its WebView loaded exactly that URL.
 * Without a coupon, the offer button must be GONE, not merely invisible.
 */
package cafinal.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import activities.WebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WebActivityTest extends AppTestBase {

    @Test
    public void webPages_showsTheGivenUrlAndNoOfferButtonWithoutACoupon() {
        String url = "https://www.courses.example/forum/answers/category/ca-final";
        Intent intent = new Intent(app(), WebActivity.class).putExtra("url", url);
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        assertEquals(url, shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals(View.GONE, activity.findViewById(R.id.offer_fab).getVisibility());
    }
}
