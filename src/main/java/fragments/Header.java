/*
 * Shows header_layout as a dialog in the full-screen style; the style is set in onCreate so it
 * applies before the dialog is created, and onCreateView only inflates the layout through the
 * activity's inflater, which needs the fragment to be attached.
 */
package fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cafinal.app.R;

public class Header extends DialogFragment {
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
        return lf.inflate(R.layout.header_layout, container, false);
    }
}
