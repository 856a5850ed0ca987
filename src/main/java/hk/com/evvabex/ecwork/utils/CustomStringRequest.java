/*
 * A Volley string request that sends an Authorization header with each call. The header value is
 * read from the static AuthToken.strTokenKey; body and retry policy are the StringRequest
 * defaults.
 */
package hk.com.evvabex.ecwork.utils;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class CustomStringRequest extends StringRequest {

    Response.Listener<String> listener;
    Response.ErrorListener errorListener;

    public CustomStringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        // super already receives the caller's listeners; these fields only hold wrappers that
        // forward to them.
        this.listener = new Response.Listener<String>()
        {

            @Override
            public void onResponse(String response) {
                listener.onResponse(response);
            }
        };
        this.errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                errorListener.onErrorResponse(error);
            }
        };
    }

    @Override
    public byte[] getBody() throws AuthFailureError {

        return super.getBody();
    }


    /**
     * A new map is built on every call, so Authorization is the only header sent; the token is
     * read when Volley asks for headers, not when the request is built.
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {

        Map<String, String> headers = new HashMap<String, String>();

        headers.put("Authorization", AuthToken.strTokenKey);
        return headers;
    }

    @Override
    public RetryPolicy getRetryPolicy() {
        return super.getRetryPolicy();
    }

}
