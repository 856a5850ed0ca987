/*
 * Sends a Volley request that expects a JSON array in the response. The header map is rebuilt on
 * every getHeaders call, so a token refreshed after the request was created is still the one sent.
 */
package hk.com.evvabex.ecwork.utils;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * A JsonArrayRequest whose headers are only the Authorization value, as in CustomStringRequest.
 */
public class CustomJsonArrayRequest extends JsonArrayRequest {

    /**
     * The arguments pass straight to JsonArrayRequest. jsonRequest may be null for a request that
     * has no body.
     */
    public CustomJsonArrayRequest(int method, String url, JSONArray jsonRequest, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", AuthToken.strTokenKey);
        return headers;
    }
}
