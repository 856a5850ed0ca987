/*
 * Fetches the signed-in user's form list from one HTTPS endpoint with Volley and reports it to the
 * listener. The constructor encrypts and URL-encodes the subscriber, company and user IDs into the
 * path and queues one request per URL. Both successful and failed responses go to callback, which
 * fills that URL's list and counts the replies. Once every request has replied, callback stops the
 * queue and passes all lists plus the titles to the listener.
 */
package hk.com.evvabex.ecwork.activity.forms;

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

public class FormsLoadData extends BaseLoadData {
    private Activity activity;
    private RequestQueue queue;

    /**
     * Counts replies so far, successes and errors alike; compared with parameters.length to detect
     * the last one.
     */
    private int noOfResponse;
    /**
     * One list per URL, in the same order as parameters and titles.
     */
    private List<List<JSONObject>> localData = new ArrayList<List<JSONObject>>();
    private String[] parameters;
    private String[] titles;

    public FormsLoadData(Activity activity) {
        super();
        this.activity = activity;
        // A new queue for each loader, built on the HTTP stack that SSLCertUtils provides.
        queue = Volley.newRequestQueue(activity, SSLCertUtils.getHurlStack(activity));

        String lg = MyUtils.getLanguage(activity);
        String subscriberId = MyUtils.getUserSubscriberId(this.activity);
        String companyID = MyUtils.getUserCompanyId(this.activity);
        String userID = MyUtils.getUserUserId(this.activity);
        String url = "https://service.example:8888/and/forms" + "/" +
                URLEncoder.encode(EncryptUtil.encrypt(subscriberId))
                + "/" + URLEncoder.encode(EncryptUtil.encrypt(companyID))
                + "/" +
                URLEncoder.encode(EncryptUtil.encrypt(userID))
                + "?lang=" + lg;

        int count = 1;
        parameters = new String[count];
        parameters[0] = url;
        titles = new String[count];
        titles[0] = MyUtils.getString(this.activity, "formsLabel", "", lg);
        localData.add(new ArrayList<JSONObject>());
        for (int i = 0; i < parameters.length; i++) {
            Map<String, Object> p = new HashMap<String, Object>();
            // The map carries this request's target list to callback, because both listeners
            // receive it back.
            p.put("list", localData.get(i));
            queue.add(getJsonArrayRequest(parameters[i],
                    new JsonArrayOnResponseListener(p) {
                        @Override
                        public void onResponse(JSONArray response, Map<String, Object> p) {
                            callback(response, null, p);
                        }
                    }, new JsonArrayOnErrorResponseListener(p) {
                        @Override
                        public void onErrorResponse(Exception error, Map<String, Object> p) {
                            callback(null, error, p);
                        }
                    }));
        }


    }

    public void callback(JSONArray response, Exception error, Map<String, Object> p) {
        if (error != null) {
            if (getListener() != null) {
                getListener().onErrorResponse(activity, error, null);
            }
        } else {
            // Rows are appended to the list taken from the request's map, so each reply lands in
            // its own slot of localData.
            List<JSONObject> list = (List<JSONObject>) p.get("list");
            if (list != null) {
                for (int i = 0; i < response.length(); i++) {
                    JSONObject tempFile = MyUtils.getJSONObject(response, i);
                    list.add(tempFile);
                }
            }
        }
        noOfResponse = noOfResponse + 1;
        // With the single URL here, the first reply makes noOfResponse 1, which equals
        // parameters.length, so the result is delivered right away.
        if (noOfResponse == parameters.length) {
            queue.stop();
            p.put("titles", titles);
            if (getListener() != null) {
                // new JSONArray(localData) wraps each list as a nested array, giving e.g. [[form,
                // form, ...]] for the one URL.
                getListener().onSuccess(activity, new JSONArray(localData), p);
            }
        }
    }
}
