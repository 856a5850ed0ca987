/*
 * Adapts a Volley error listener: it logs the error message, then passes the error to an abstract
 * method together with the userInfo map stored when the listener was built, so the handler can
 * tell which request failed.
 */
package hk.com.evvabex.ecwork.base;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;

public abstract class JsonArrayOnErrorResponseListener implements Response.ErrorListener {
    private Map<String, Object> userInfo;

    public JsonArrayOnErrorResponseListener(Map<String, Object> userInfo) {
        this.userInfo = userInfo;
    }

    @Override
    public void onErrorResponse(final VolleyError error) {
        Log.e("EC2", "Server Error: " + error.getMessage());
        onErrorResponse(error, userInfo);
    }
    public abstract void onErrorResponse(final Exception error, Map<String, Object> userInfo);
}
