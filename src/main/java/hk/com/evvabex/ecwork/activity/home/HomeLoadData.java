/*
 * Requests the home data for the current user and hands it to the listener returned by
 * getListener(). The constructor queues one JSON-array request per URL, and each request carries a
 * map that points at that URL's own result list. callback fills that list or reports the error,
 * then counts the answer. After the last answer it stops the queue and passes all lists, along
 * with the tab titles, to onSuccess.
 */
package hk.com.evvabex.ecwork.activity.home;

import android.app.Activity;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import hk.com.evvabex.ecwork.base.BaseLoadData;
import hk.com.evvabex.ecwork.base.JsonArrayOnErrorResponseListener;
import hk.com.evvabex.ecwork.base.JsonArrayOnResponseListener;
import hk.com.evvabex.ecwork.utils.EncryptUtil;
import hk.com.evvabex.ecwork.utils.MyUtils;
import hk.com.evvabex.ecwork.utils.SSLCertUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeLoadData extends BaseLoadData {
    private Activity activity;
    private List<List<JSONObject>> resultList = new ArrayList<>();
    private String[] urls;
    private int noOfResponse;
    private String[] titles;
    private RequestQueue requestQueue;


    public HomeLoadData(final Activity activity) {
        super();
        this.activity = activity;


        this.requestQueue = Volley.newRequestQueue(activity, SSLCertUtils.getHurlStack(activity));

        // encrypt the user id and encode it for the url
        String url =  "https://portal.example:8888/loginByID/" + URLEncoder.encode(EncryptUtil.encrypt(MyUtils.getUserUserId(this.activity)));



        urls = new String[]{url};
        titles = new String[]{MyUtils.getString(activity,"homeLabel","",MyUtils.getLanguage(activity))};


        // One inner list per URL must exist before the loop, since request i is given
        // resultList.get(i); with the single URL here that is one list.
        this.resultList.add(new ArrayList<JSONObject>());
        for (int i = 0; i < urls.length; i++) {
            final Map<String, Object> map = new HashMap<>();
            map.put("list", this.resultList.get(i));
            requestQueue.add(getJsonArrayRequest(urls[i], new JsonArrayOnResponseListener(map) {
                public void onResponse(JSONArray jsonArray, Map<String, Object> mapData) {
                    HomeLoadData.this.callback(jsonArray, null, mapData);
                }
            }, new JsonArrayOnErrorResponseListener(map) {
                public void onErrorResponse(Exception exception, Map<String, Object> mapData) {
                    HomeLoadData.this.callback(null, exception, mapData);
                }
            }));
        }
    }

    public void callback(JSONArray jsonArray, Exception exception, Map<String, Object> data) {
        if (exception != null) {
            if (getListener() != null) {
                getListener().onErrorResponse(this.activity, exception, null);
            }
        } else {
            List<JSONObject> list = (List<JSONObject>) data.get("list");
            if (list != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    list.add(MyUtils.getJSONObject(jsonArray, i));
                }
            }
        }
        // Errors count as answers too, so after a failed request the listener gets onErrorResponse
        // and then, once the count is reached, onSuccess with whatever lists were filled.
        this.noOfResponse++;
        if (this.noOfResponse == this.urls.length) {
            // Every request has answered, so the queue's dispatcher threads are no longer needed.
            this.requestQueue.stop();
            data.put("titles", this.titles);
            if (getListener() != null) {
                // The result has one JSON element per URL, each holding that URL's objects in
                // response order.
                getListener().onSuccess(this.activity, new JSONArray(this.resultList), data);
            }
        }
    }

}
