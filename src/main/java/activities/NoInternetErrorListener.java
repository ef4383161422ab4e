/*
 * Volley error listener that logs each error and advances the retry policy of MyApplication's
 * shared static jsonObjectRequest, then re-queues that request using MyApplication.act as the
 * context.
 */
package activities;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

final class NoInternetErrorListener implements Response.ErrorListener
{
    @Override
    public void onErrorResponse(VolleyError error)
    {
        RetryPolicy mRetryPolicy = MyApplication.jsonObjectRequest.getRetryPolicy();

        Log.d("Tracer","No internet");

        try
        {
            // RetryPolicy.retry throws once no attempts remain, which skips the add below, so the
            // request is re-queued only while retries are left.
            mRetryPolicy.retry(error);
            RequestQueueSingleton.getInstance(MyApplication.act).getRequestQueue().add(MyApplication.jsonObjectRequest);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
}
