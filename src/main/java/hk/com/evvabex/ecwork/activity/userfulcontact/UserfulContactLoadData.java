/*
 * Loads subscriber data with Volley and reports the outcome to the listener held by BaseLoadData.
 * The constructor builds the request URLs, titles and one result list per URL, then queues one
 * request per URL whose success and error both go to callback. callback counts finished requests,
 * reports each error at once, and after the last request stops the queue and calls onSuccess with
 * all lists, unless an error occurred. Requests start in the constructor, so the caller attaches
 * the listener with setListener right after constructing.
 */
package hk.com.evvabex.ecwork.activity.userfulcontact;

import android.app.Activity;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import hk.com.evvabex.ecwork.base.BaseLoadData;
import hk.com.evvabex.ecwork.base.JsonArrayOnErrorResponseListener;
import hk.com.evvabex.ecwork.base.JsonArrayOnResponseListener;
import hk.com.evvabex.ecwork.utils.EncryptUtil;
import hk.com.evvabex.ecwork.utils.MyUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserfulContactLoadData extends BaseLoadData {

    private Activity activity;
    private String[] urls;
    private String[] titles;
    /**
     * Counts finished requests, whether they succeeded or failed.
     */
    private int noOfResponse = 0;
    private boolean hasError = false;
    private RequestQueue queue;
    /**
     * One inner list per URL, at the same index as its URL.
     */
    private List<List<JSONObject>> resultList = new ArrayList<>();

    public UserfulContactLoadData(Activity activity) {
        this.activity = activity;

        queue = Volley.newRequestQueue(activity);

        String language = MyUtils.getLanguage(activity);

        urls = new String[]{
                "https://www.service.example:8888/and/subscriber/" + URLEncoder.encode(EncryptUtil.encrypt("S001")) + "?lang=" + language
        };

        titles = new String[]{
                MyUtils.getString(activity, "", "", language)
        };

        // One list is added for the single URL; each added URL needs its own list here, or
        // resultList.get(i) throws.
        resultList.add(new ArrayList<JSONObject>());

        for(int i = 0; i < urls.length; i ++) {
            Map<String, Object> object = new HashMap<>();
            // The map carries this request's result list through to callback.
            object.put("list", resultList.get(i));
            queue.add(getJsonArrayRequest(urls[i], new JsonArrayOnResponseListener(object) {
                @Override
                public void onResponse(JSONArray response, Map<String, Object> object) {
                    callback(response, null, object);
                }
            },new JsonArrayOnErrorResponseListener(object) {
                @Override
                public void onErrorResponse(Exception error, Map<String, Object> object) {
                    callback(null, error, object);
                }
            }));
        }
    }

    public void callback(JSONArray response, Exception error, Map<String, Object> object) {

        if (error != null) {
            hasError = true;
            if (getListener() != null) {
                // The error callback receives a null map.
                getListener().onErrorResponse(activity, error, null);
            }
        } else {
            List<JSONObject> list = (List)object.get("list");

            if (list != null) {
                // response is non-null on this branch, since it is only reached when error is
                // null.
                for (int i = 0; i < response.length(); i++) {
                    list.add(MyUtils.getJSONObject(response, i));
                }
            }
        }

        noOfResponse ++;

        // With one URL, the first callback raises noOfResponse to 1, which equals urls.length, so
        // completion runs at once.
        if (noOfResponse == urls.length) {
            queue.stop();

            // Titles go into the map of the request that finished last; the activity reads them
            // from there in onSuccess.
            object.put("titles", titles);

            // After any error onSuccess is skipped, since onErrorResponse has already been called.
            if (!hasError && getListener() != null) {
                getListener().onSuccess(activity, new JSONArray(resultList), object);
            }
        }
    }

}
