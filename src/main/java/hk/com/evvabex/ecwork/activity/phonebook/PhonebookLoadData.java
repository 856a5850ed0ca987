/*
 * Fetches the phonebook over HTTPS with Volley and reports the combined result once. The
 * constructor builds the request URLs, keeps one result list per URL in resultList at the same
 * index, and queues every request. Each reply goes to callback, which appends its objects to that
 * request's list and counts replies. When the count reaches the number of URLs the queue is
 * stopped and the listener receives a JSONArray of the per-request lists together with the titles.
 */
package hk.com.evvabex.ecwork.activity.phonebook;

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

public class PhonebookLoadData extends BaseLoadData {

    private List<List<JSONObject>> resultList = new ArrayList<List<JSONObject>>();
    private int noOfResponse;

    private String[] urls;
    private String[] titles;

    private Activity activity;
    private RequestQueue queue;

    public PhonebookLoadData(Activity activity) {

        super();

        this.activity = activity;

        // A separate queue per load, built with the HTTP stack from SSLCertUtils; callback stops
        // it once all replies are in.
        queue = Volley.newRequestQueue(activity, SSLCertUtils.getHurlStack(activity));

        String userSubscriberId = MyUtils.getUserSubscriberId(this.activity);
        String userCompanyId = MyUtils.getUserCompanyId(this.activity);

        urls = new String[1];
        urls[0] = "https://server.example:8888/phonebookByCompany/"
                + URLEncoder.encode(EncryptUtil.encrypt(userSubscriberId)) + "/"
                + URLEncoder.encode(EncryptUtil.encrypt(userCompanyId));

        titles = new String[1];
        String language = MyUtils.getLanguage(activity);
        titles[0] = MyUtils.getString(activity, "phonebook", "", language);
        // One empty list per URL, added before the loop because each request's params refer to
        // resultList.get(i).
        resultList.add(new ArrayList<JSONObject>());

        for (int i = 0; i < urls.length; i++) {

            Map<String, Object> params = new HashMap<String, Object>();
            // The list travels in params so callback knows which bucket to fill without needing an
            // index.
            params.put("list", resultList.get(i));
            queue.add(getJsonArrayRequest(urls[i],
                    new JsonArrayOnResponseListener(params) {

                        @Override
                        public void onResponse(final JSONArray array, final Map<String, Object> params) {

                            PhonebookLoadData.this.callback(array, null, params);
                        }
                    },
                    new JsonArrayOnErrorResponseListener(params) {

                        @Override
                        public void onErrorResponse(Exception error, Map<String, Object> params) {

                            PhonebookLoadData.this.callback(null, error, params);
                        }
                    }));
        }

    }

    public void callback(final JSONArray array, final Exception error,
                            final Map<String, Object> params) {

        if (error != null) {

            if (getListener() != null) {

                getListener().onErrorResponse(this.activity, error, null);
            }
        } else {
            // Add the response objects to the list of this request
            List<JSONObject> tmp = (List<JSONObject>) params.get("list");

            if (tmp != null) {

                for (int i = 0; i < array.length(); i++) {

                    tmp.add(MyUtils.getJSONObject(array, i));
                }
            }
        }
        // Failed replies are counted too, so the completion step runs once every request has
        // answered, whether it succeeded or not.
        noOfResponse++;
        if (noOfResponse == urls.length) {
            queue.stop();

            params.put("titles", titles);

            if (getListener() != null) {

                // new JSONArray wraps each inner list as a nested array, so with one URL the
                // result is an array holding one array of contact objects.
                getListener().onSuccess(this.activity, new JSONArray(resultList), params);
            }
        }
    }

}
