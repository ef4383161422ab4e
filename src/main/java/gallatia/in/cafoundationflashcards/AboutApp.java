/*
 * A fragment that only inflates the about_app layout into its container, without attaching it; it
 * has no state or behavior beyond that.
 */
package gallatia.in.cafoundationflashcards;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cafinal.app.R;

/**
 * The About page: a short description of the app.
 */
public class AboutApp extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.about_app, container, false);
    }
}
