/*
 * Shows footer_ad_layout as a full-screen dialog whose order_now text opens a purchase page in
 * WebActivity. The page URL is built from shared MyApplication state: CURRENT_COURSE, which
 * PaperContentFragment.load_structure sets when a course loads, plus the saved email and
 * CURRENT_LANG. start_timer is a separate helper that counts a given duration down into any
 * TextView as hh:mm:ss.
 */
package fragments;

import activities.MyApplication;
import activities.WebActivity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.DialogFragment;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cafinal.app.R;

public class FooterAd extends DialogFragment {
    public static final String TAG = "TopAd";
    Dialog dialog;
    TextView timer;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        LayoutInflater lf = getActivity().getLayoutInflater();

        View ad = lf.inflate(R.layout.footer_ad_layout, container, false);
        TextView ads = (TextView)ad.findViewById(R.id.order_now);
        ads.setLinksClickable(true);
        ads.setMovementMethod(LinkMovementMethod.getInstance());
        ads.setLinkTextColor(Color.WHITE);
        ads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The values are read at tap time, not when the dialog is created, so they reflect
                // the course loaded last.
                Intent in = new Intent(getActivity(), WebActivity.class);
                String em = MyApplication.getEmail(getActivity());
                in.putExtra("url", "https://www.lessonhub.example/best_courses/13/buy_from_app?product_id=" + MyApplication.CURRENT_COURSE + "&em=" +  em + "&lang=" + MyApplication.CURRENT_LANG );
                getActivity().startActivity(in);
            }
        });
        return ad;
    }

    /**
     * Takes the remaining time in milliseconds; the timer starts at once and is not kept, so this
     * fragment cannot cancel it.
     */
    public void start_timer(final TextView ed, final long millisInFuture)
    {
        // The first tick arrives a few milliseconds after start, so with the extra second a 60000
        // ms call first shows 00:01:00 rather than 00:00:59.
        final CountDownTimer cdt = new CountDownTimer(millisInFuture + 1000, 1000) {

            public void onTick(long millisUntilFinished) {
                int seconds = (int) (millisUntilFinished / 1000);
                int minutes = seconds / 60;
                int hours = seconds / 3600;
                seconds = seconds - minutes * 60;
                minutes -= hours * 60;

                String sseconds = String.format("%02d", seconds);
                String sminutes = String.format("%02d", minutes);
                String shours = String.format("%02d", hours);
                ed.setText(shours + ":" + sminutes + ":" + sseconds);
            }

            // Runs once the extended duration has run out.
            public void onFinish() {
                ed.setText("Completed");
            }
        };
        cdt.start();
    }
}
