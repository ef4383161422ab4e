/*
 * A full-screen dialog fragment that shows the HTML header passed in its arguments under
 * header_text. Tapping the header opens WebActivity on a purchase URL built from the current
 * course, the user's email and the current language.
 */
package fragments;

import activities.MyApplication;
import activities.WebActivity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cafinal.app.R;

public class VideoHeader extends DialogFragment {

    public static final String TAG = "FullScreenDialog";
    Dialog dialog;
    /**
     * Replaced in onCreate by the header_text argument, so the fragment must be given arguments;
     * without them getArguments() is null and the read throws.
     */
    String header_text = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle);
        header_text = getArguments().getString("header_text");
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.video_header, container, false);
        TextView header = (TextView) rootView.findViewById(R.id.vid_headr);
        header.setText(Html.fromHtml(header_text));
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent a = new Intent(getActivity(), WebActivity.class);
                String cap_email = MyApplication.getEmail(getActivity());
                a.putExtra("url", "https://www.coursestore.example/best_courses/13/buy_from_app?product_id="+MyApplication.CURRENT_COURSE+"&em="+cap_email+"&lang="+MyApplication.CURRENT_LANG);
                getActivity().startActivity(a);
            }
        });
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }
}
