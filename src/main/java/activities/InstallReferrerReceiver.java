/*
 * Handles the install-referrer broadcast by splitting its "referrer" extra into URL-decoded
 * key=value pairs and storing the utm_source value under "referrer" in the "user" preferences. For
 * example, "utm_source=mail%20list&x" stores "mail list".
 */
package activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class InstallReferrerReceiver extends BroadcastReceiver {

    private static final String TAG = "InstallReferrerReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        Map<String,String> referrerParams = new HashMap<String, String>();

        try
        {
            if(intent.hasExtra("referrer"))
            {
                SharedPreferences prefs = context.getSharedPreferences("user",Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                String referralString = intent.getStringExtra("referrer");
                String[] referralStringArray = referralString.split("&");
                // Starts empty, so a referrer without utm_source overwrites any earlier stored
                // value with the empty string.
                String source="";
                for(String keyValue: referralStringArray)
                {
                    // A pair without a value is skipped.
                    String[] keyAndValue = keyValue.split("=");
                    // Splitting on "=" also means "a=b=c" keeps only "b" as the value.
                    if(keyAndValue.length < 2)
                        continue;
                    // If utm_source appears more than once, the last occurrence wins.
                    if(URLDecoder.decode(keyAndValue[0]).equals("utm_source")){
                        source = URLDecoder.decode(keyAndValue[1]);
                    }
                    referrerParams.put(URLDecoder.decode(keyAndValue[0]), URLDecoder.decode(keyAndValue[1]));
                }
                Log.d("Martin",source);
                editor.putString("referrer",source);
                // commit writes synchronously, so the value is saved before onReceive returns.
                editor.commit();
            }
        }
        catch(Exception e)
        {
            // try-catch just in case
        }

        // Empty when the extra is missing or parsing failed before any pair was added.
        Log.d(TAG, "referrer: " + referrerParams);
    }
}
