package hk.com.evvabex.ecwork.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import hk.com.evvabex.ecwork.Constance;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * The API token sent as the Authorization header (see CustomStringRequest). It is kept in the
 * preference my_application_auth_token, so a restarted app sends the last one until the refresh
 * answers.
 */
public class AuthToken {

    public static String strTokenKey = "";

    /**
     * GET {API_HOST}/and/authToken/{encrypted Constance.SUBSCRIBER_ID}, answered with {"token": "..."}.
     * Runs asynchronously; a failure keeps the current token.
     */
    public void UpdateAuthenticateToken(Context context) {
        final SharedPreferences pref = context.getSharedPreferences(Constance.SHARED_PREFERENCES, Context.MODE_PRIVATE);
        strTokenKey = pref.getString(Constance.SHARED_PREFERENCES_AUTH_TOKEN, strTokenKey);

        String url = Constance.API_HOST + "/and/authToken/"
                + URLEncoder.encode(EncryptUtil.encrypt(Constance.SUBSCRIBER_ID));

        final RequestQueue queue = Volley.newRequestQueue(context, SSLCertUtils.getHurlStack(context));
        JsonObjectRequest request = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        queue.stop();
                        String token = response.optString("token", null);
                        if (token != null) {
                            strTokenKey = token;
                            pref.edit().putString(Constance.SHARED_PREFERENCES_AUTH_TOKEN, token).apply();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
                Log.i("EC2", error.toString());
            }
        });
        request.setShouldCache(false);
        queue.add(request);
    }
}
