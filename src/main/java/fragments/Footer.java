/*
 * Shows footer_layout as a full-screen dialog whose foot_ad text turns phone numbers into tappable
 * links. The style is set in onCreate, before the dialog is built, and onCreateView inflates the
 * layout through the activity's inflater.
 */
package fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cafinal.app.R;

import me.saket.bettermovementmethod.BetterLinkMovementMethod;

public class Footer extends DialogFragment {
    public static final String TAG = "FullScreenDialog";
    Dialog dialog;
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

        View ad = lf.inflate(R.layout.footer_layout, container, false);
        TextView adf = (TextView)ad.findViewById(R.id.foot_ad);
        // BetterLinkMovementMethod is a LinkMovementMethod, so Linkify keeps it, and its tap
        // handling applies to the phone links added next.
        adf.setMovementMethod(BetterLinkMovementMethod.newInstance());
        Linkify.addLinks(adf, Linkify.PHONE_NUMBERS);
        return ad;
    }
}
