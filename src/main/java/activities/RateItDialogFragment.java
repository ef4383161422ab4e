package activities;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cafinal.app.R;

/**
 * Handles creating the UI and setting listeners for the buttons in our "rate this app" dialog.
 * There is a public static show() method for displaying the dialog, which keeps count of the
 * launches and won't show the dialog if the user has already rated/dismissed it.
 */
public class RateItDialogFragment extends DialogFragment {


    private static final int DAYS_UNTIL_PROMPT = 3;
    private static final int LAUNCHES_UNTIL_PROMPT = 10;
    private static final String PREF_NAME = "APP_RATER";
    private static final String LAST_PROMPT = "LAST_PROMPT";
    private static final String LAUNCHES = "LAUNCHES";
    private static final String DISABLED = "DISABLED";
    /**
     * Three days in milliseconds: 3 × 24 × 3600 × 1000 = 259,200,000.
     */
    private static final int MILLIS_UNTIL_PROMPT =259200000;



    /**
     * Call this to show our "rate this app" dialog unless the user has disabled it.
     * Records the first prompt time and counts the launches.
     * @param context Context to be used for SharedPrefs
     * @param fragmentManager FragmentManager from Activity
     */
    public static void show(Context context, FragmentManager fragmentManager) {
        // Shows the dialog on every call unless it is disabled. The day and launch limits are not
        // checked here.
        boolean show = false;
        final SharedPreferences prefs = getSharedPreferences(context);
        final SharedPreferences.Editor editor = prefs.edit();
        //at first save the time
        final long lastPrompt = prefs.getLong(LAST_PROMPT, 0);
        long currentTime = System.currentTimeMillis();

        if(lastPrompt==0)
        {
            editor.putLong(LAST_PROMPT,currentTime);
        }


        if (!prefs.getBoolean(DISABLED, false))
        {
            // The incremented count is overwritten with 0 below whenever show is true, so it does
            // not carry over to later calls.
            editor.putInt(LAUNCHES, prefs.getInt(LAUNCHES, 0) + 1);
            show=true;
        }

        if (show)
        {
            // Resets the count and prompt time and writes them synchronously before showing the
            // dialog.
            editor.putInt(LAUNCHES, 0).putLong(LAST_PROMPT, System.currentTimeMillis()).commit();

            //Show the dialog
            RateItDialogFragment dialogFragment = new RateItDialogFragment();
            dialogFragment.show(fragmentManager, null);
        }
        else
        {
            // Reached only when the dialog is disabled; it saves the first-time LAST_PROMPT if one
            // was set.
            editor.commit();
        }
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * DialogFragment needs a public no-argument constructor so the framework can recreate it.
     */
    public RateItDialogFragment(){
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.rate_layout, container, false);
        Button rateNow = (Button) v.findViewById(R.id.ratenow);
        Button rateLater = (Button) v.findViewById(R.id.later);
        Button rateNever = (Button)v.findViewById(R.id.noway);
        TextView rate_msg = (TextView) v.findViewById(R.id.rate_msg);
        rate_msg.setText(MyApplication.rate_msg);
        //Rate Now - Opens Market to rate the app
        rateNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the store page for this package through the market scheme; without an app
                // that can handle the link the dialog just closes.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getActivity().getPackageName())));
                } catch (ActivityNotFoundException e) {
                }
                // Both "rate now" and "never" set DISABLED; "later" does not, so show() will
                // prompt again next time.
                RateItDialogFragment.getSharedPreferences(getActivity()).edit().putBoolean(DISABLED, true).commit();
                RateItDialogFragment.this.dismiss();
                // Every button clears this application flag after it dismisses the dialog.
                MyApplication.is_downloaded = false;
            }
        });

        //Rate Later - Just dismiss the dialog
        rateLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RateItDialogFragment.this.dismiss();
                MyApplication.is_downloaded = false;
            }
        });

        //Disable the prompt so won't prompt again
        rateNever.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RateItDialogFragment.getSharedPreferences(getActivity()).edit().putBoolean(DISABLED, true).commit();
                RateItDialogFragment.this.dismiss();
                MyApplication.is_downloaded = false;
            }
        });
        return v;
    }

    /**
     * Creates the dialog without a title bar and makes it non-cancelable.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog cannot be cancelled, so it closes only through one of the three buttons.
        setCancelable(false);
        return dialog;
    }
}
