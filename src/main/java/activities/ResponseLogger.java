/*
 * Volley listener that writes each JSON response to the debug log under the tag "Tracer".
 */
package activities;

import android.util.Log;

import com.android.volley.Response;

import org.json.JSONObject;

final class ResponseLogger implements Response.Listener<JSONObject>
{
    @Override
    public void onResponse(JSONObject response)
    {
        Log.d("Tracer"," "+response);
    }
}
