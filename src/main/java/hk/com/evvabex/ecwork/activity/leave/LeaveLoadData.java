/*
 * Fetches the leave screens' data for the signed-in user by sending one JSON array request per
 * endpoint from the constructor and collecting the returned rows into one list per endpoint. The
 * constructor picks two endpoints (statuses and balances), or three when the stored approverRight
 * flag is true (adding approvals), each with a matching localized title. Each request carries a
 * map that points at its own list, so callback knows where to append rows whatever order the
 * responses arrive in. callback counts every completion, success or failure, and after the last
 * one stops the queue and passes all lists and the titles to the registered listener.
 */
package hk.com.evvabex.ecwork.activity.leave;

import android.app.Activity;
import android.util.Log;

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

public class LeaveLoadData extends BaseLoadData {

    private Activity activity;
    /**
     * urls[i] and titles[i] describe the same tab, and urls.length is the number of completions
     * callback waits for before reporting.
     */
    private String[] urls;
    private String[] titles;
    /**
     * Count of finished requests, successful or failed; it starts at zero and is only ever
     * incremented, so an instance reports at most once.
     */
    private int noOfResponse;

    private RequestQueue queue;

    /**
     * Index i holds the rows returned for urls[i]; callback fills these lists in place through the
     * map given to each request.
     */
    private List<List<JSONObject>> resultList = new ArrayList<>();

    public LeaveLoadData(Activity activity) {
        this.activity = activity;
        // The queue is built with the HTTP stack from SSLCertUtils and is stopped in callback once
        // every request has finished.
        queue = Volley.newRequestQueue(activity, SSLCertUtils.getHurlStack(activity));

        String lang = MyUtils.getLanguage(activity);
        String subscriber = MyUtils.getUserSubscriberId(LeaveLoadData.this.activity);
        String company = MyUtils.getUserCompanyId(LeaveLoadData.this.activity);
        String user = MyUtils.getUserUserId(LeaveLoadData.this.activity);

        // Each path segment is an encrypted id, URL-encoded so the encrypted text is usable in a
        // path; the language goes in the query string.
        if (MyUtils.getUserInfoBoolean(LeaveLoadData.this.activity, "approverRight")) {
            String[] approvalUrls = new String[] {
                    "https://server.example:8888/and/leavestatuses/" + URLEncoder.encode(EncryptUtil.encrypt(subscriber)) +"/" + URLEncoder.encode(EncryptUtil.encrypt(company)) +"/" + URLEncoder.encode(EncryptUtil.encrypt(user)) + "?lang=" + lang,
                    "https://server.example:8888/and/leavebalances/" + URLEncoder.encode(EncryptUtil.encrypt(subscriber)) +"/" + URLEncoder.encode(EncryptUtil.encrypt(company)) +"/" + URLEncoder.encode(EncryptUtil.encrypt(user)) + "?lang=" + lang,
                    "https://server.example:8888/and/leaveapproves/" + URLEncoder.encode(EncryptUtil.encrypt(subscriber)) +"/" + URLEncoder.encode(EncryptUtil.encrypt(company)) +"/" + URLEncoder.encode(EncryptUtil.encrypt(user)) + "?lang=" + lang,
            };
            this.urls = approvalUrls;

            String[] approvalTitles = new String[] {
                    MyUtils.getString(LeaveLoadData.this.activity, "leaveStatus", "", lang),
                    MyUtils.getString(LeaveLoadData.this.activity, "leaveBalance", "", lang),
                    MyUtils.getString(LeaveLoadData.this.activity, "leaveApprove", "", lang),
            };
            this.titles = approvalTitles;
        }
        else {
            String[] nonApprovalUrls = new String[] {
                    "https://server.example:8888/and/leavestatuses/" + URLEncoder.encode(EncryptUtil.encrypt(subscriber)) +"/" + URLEncoder.encode(EncryptUtil.encrypt(company)) +"/" + URLEncoder.encode(EncryptUtil.encrypt(user)) + "?lang=" + lang,
                    "https://server.example:8888/and/leavebalances/" + URLEncoder.encode(EncryptUtil.encrypt(subscriber)) +"/" + URLEncoder.encode(EncryptUtil.encrypt(company)) +"/" + URLEncoder.encode(EncryptUtil.encrypt(user)) + "?lang=" + lang,
            };
            this.urls = nonApprovalUrls;

            String[] nonApprovalTitles = new String[] {
                    MyUtils.getString(LeaveLoadData.this.activity, "leaveStatus", "", lang),
                    MyUtils.getString(LeaveLoadData.this.activity, "leaveBalance", "", lang),
            };
            this.titles = nonApprovalTitles;

        }

        // Three lists are created in both branches, so resultList.get(i) is valid for every url;
        // without approver right the third list stays empty but is still part of the result passed
        // to the listener.
        resultList.add(new ArrayList<JSONObject>());
        resultList.add(new ArrayList<JSONObject>());
        resultList.add(new ArrayList<JSONObject>());

        // Request a json array response from the provided URL.
        for (int i = 0; i < urls.length; i++) {
            Log.i("EC2", urls[i]);
            // For use in callback function
            Map<String, Object> varHolder = new HashMap();
            // This map ties the request to its own list; both listener objects hand the same map
            // back on response or on error.
            varHolder.put("list", resultList.get(i));

            // Add the request to the RequestQueue.
            queue.add(getJsonArrayRequest(
                    urls[i],

                    new JsonArrayOnResponseListener(varHolder) {
                        @Override
                        public void onResponse(JSONArray response, Map<String, Object> varHolder) {
                            callback(response, null, varHolder);
                        }
                    },

                    new JsonArrayOnErrorResponseListener(varHolder) {
                        @Override
                        public void onErrorResponse(Exception error, Map<String, Object> varHolder) {
                            callback(null, error, varHolder);
                        }
                    }
            ));
        }
    }

    public void callback(JSONArray response, Exception error, Map<String, Object> varHolder) {
        // A failed request leaves its list empty but still counts toward completion below, so one
        // error does not keep the listener from being called.
        if (error != null) {
            Log.d("LeaveLoadData", String.valueOf(error));
        }
        else {
            List<JSONObject> l1 = (List<JSONObject>) varHolder.get("list");
            if (l1 != null) {
                // Rows are appended in the order the server returned them.
                for (int i = 0; i < response.length(); i++) {
                    l1.add(MyUtils.getJSONObject(response, i));
                }
            }
        }

        noOfResponse++;
        // Once the count equals urls.length (2 or 3), every request has finished; with three urls,
        // the third call of callback delivers, whichever request it belongs to.
        if (noOfResponse == urls.length) {
            queue.stop();
            // titles go into the map of the request that finished last, which is the map the
            // listener receives.
            varHolder.put("titles", titles);
            if (getListener() != null) {
                // The result follows resultList's order, so entry i matches titles[i] no matter
                // which response came first.
                JSONArray result = new JSONArray(resultList);
                getListener().onSuccess(activity, result, varHolder);
            }
        }
    }

}
