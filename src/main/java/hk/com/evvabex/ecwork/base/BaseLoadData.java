/*
 * Builds Volley JSON requests for callers and holds a BaseActionListener they can set and read.
 * The one-URL overloads make GET requests with no body by delegating to the full overloads. Those
 * full overloads create the custom request types with response caching turned off.
 */
package hk.com.evvabex.ecwork.base;

import android.app.Activity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;

import hk.com.evvabex.ecwork.utils.CustomJsonArrayRequest;
import hk.com.evvabex.ecwork.utils.CustomJsonObjectRequest;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseLoadData {
    private RequestQueue requestQueue;
    private BaseActionListener listener;

    public BaseActionListener getListener() {
        return listener;
    }

    public void setListener(BaseActionListener listener) {
        this.listener = listener;
    }

    /**
     * The declared return type is the Volley base class, while the delegate returns the custom
     * subclass.
     */
    public JsonArrayRequest getJsonArrayRequest(String url, Response.Listener<JSONArray> listener,Response.ErrorListener errorListener) {
        return getJsonArrayRequest(Request.Method.GET,url,null, listener,errorListener);
    }

    public JsonObjectRequest getJsonObjectRequest(String url, Response.Listener<JSONObject> listener,Response.ErrorListener errorListener) {
        return getJsonObjectRequest(Request.Method.GET,url,null, listener,errorListener);
    }

    public CustomJsonObjectRequest getJsonObjectRequest(int method, String url, JSONObject jsonRequest,Response.Listener<JSONObject> listener,Response.ErrorListener errorListener) {
        CustomJsonObjectRequest r = new CustomJsonObjectRequest(method,url,jsonRequest, listener,errorListener);
        // With caching off, Volley sends every request to the server instead of serving a stored
        // response.
        r.setShouldCache(false);
        return r;
    }

    public CustomJsonArrayRequest getJsonArrayRequest(int method, String url, JSONArray jsonRequest,Response.Listener<JSONArray> listener,Response.ErrorListener errorListener) {
        CustomJsonArrayRequest r = new CustomJsonArrayRequest(method,url,jsonRequest, listener,errorListener);
        r.setShouldCache(false);
        return r;
    }

    //call back all the method in parent activity
    public interface BaseActionListener {
        /**
         * Results come back with the activity and the userInfo map that the caller supplied with
         * the request.
         */
        public void onSuccess(Activity activity, JSONArray responseJSONARRAY, Map<String, Object> userInfo);

        public void onErrorResponse(Activity activity, Exception e, Map<String, Object> userInfo);
    }
}
