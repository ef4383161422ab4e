package activities;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;

import java.util.Date;

import cafinal.app.R;

/**
 * Shows the page given in the "url" extra, with an offer button, shown while a coupon is set, that
 * opens the discount popup.
 */
public class WebActivity extends AppCompatActivity {
    FloatingActionButton fab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_activity);

        WebView web_view = (WebView) findViewById(R.id.web_view);
        String url = getIntent().getStringExtra("url");
        web_view.loadUrl(url);
        // Payment happens on the shop page: the course lists fetch the course files again a few
        // minutes after it was opened.
        if (url != null && url.contains("buy_"))
            getSharedPreferences("user", MODE_PRIVATE).edit().putString("last_payment_at", MyApplication.sdf.format(new Date())).apply();

        fab = (FloatingActionButton) findViewById(R.id.offer_fab);
        if (MyApplication.current_coupon != null)
            fab.setVisibility(View.VISIBLE);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.show_discount_popup(WebActivity.this);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.act = this;
    }

    @Override
    protected void onPause() {
        if (MyApplication.act == this)
            MyApplication.act = null;
        super.onPause();
    }

    public void animate_fab() {
        fab.setScaleX(0.5f);
        fab.setScaleY(0.5f);
        fab.animate().scaleX(1f).scaleY(1f).setDuration(500).start();
    }
}
