/*
 * Sends a Volley request that expects a JSON object in the response. getHeaders reads
 * AuthToken.strTokenKey each time Volley asks for headers, so it picks up whatever token the
 * latest refresh stored.
 */
package hk.com.evvabex.ecwork.utils;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A JsonObjectRequest whose headers are only the Authorization value, as in CustomStringRequest.
 */
public class CustomJsonObjectRequest extends JsonObjectRequest {

    /**
     * The arguments go unchanged to JsonObjectRequest. A null jsonRequest sends no body, as for a
     * GET.
     */
    public CustomJsonObjectRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", AuthToken.strTokenKey);
        return headers;
    }
}
