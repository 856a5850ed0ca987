/*
 * Adapts a Volley listener for JSON arrays: it logs the whole response at debug level, then hands
 * it to an abstract method together with the userInfo map fixed when the listener was built.
 */
package hk.com.evvabex.ecwork.base;

import android.util.Log;

import com.android.volley.Response;

import java.util.Map;

import org.json.JSONArray;

public abstract class JsonArrayOnResponseListener implements Response.Listener<JSONArray>  {
    private Map<String, Object> userInfo;

    public JsonArrayOnResponseListener(Map<String, Object> userInfo) {
        this.userInfo = userInfo;
    }

    @Override
    public void onResponse(final JSONArray responseJSONARRAY) {
        Log.d("EC2", responseJSONARRAY.toString());
        onResponse(responseJSONARRAY, userInfo);
    }

    public abstract void onResponse(final JSONArray responseJSONARRAY, Map<String, Object> userInfo);
}
