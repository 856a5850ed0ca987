/*
 * Loads the holiday list for the signed-in user over five calendar years centred on the current
 * year, using a single request whose rows are passed to the registered listener. The constructor
 * builds the URL from encrypted, URL-encoded ids and the date range, then queues it. callback
 * appends the returned rows, counts the completion, and once the request has finished, whether it
 * succeeded or failed, stops the queue and reports a one-entry array of lists with a matching
 * one-entry titles array.
 */
package hk.com.evvabex.ecwork.activity.leave;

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
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LeaveLoadPHSHData extends BaseLoadData {

    private Activity activity;
    private String[] urls;
    private String[] titles;
    /**
     * Counts finished requests, successful or not; compared with urls.length to decide when to
     * report.
     */
    private int noOfResponse;
    private RequestQueue queue;

    private List<List<JSONObject>> resultList = new ArrayList<>();

    public LeaveLoadPHSHData(Activity activity) {
        this.activity = activity;
        // The queue uses the HTTP stack from SSLCertUtils and is stopped in callback after the
        // request finishes.
        queue = Volley.newRequestQueue(activity, SSLCertUtils.getHurlStack(activity));

        String lang = MyUtils.getLanguage(activity);
        String subscriber = MyUtils.getUserSubscriberId(LeaveLoadPHSHData.this.activity);
        String company = MyUtils.getUserCompanyId(LeaveLoadPHSHData.this.activity);
        String user = MyUtils.getUserUserId(LeaveLoadPHSHData.this.activity);

        Calendar currentDate = Calendar.getInstance();
        int year = currentDate.get(Calendar.YEAR);
        // With current year Y the range runs from January 1 of Y-2 to December 31 of Y+2, written
        // as yyyy-MM-dd directly in the path.
        String startDate = Integer.toString(year - 2) + "-01-01";
        String endDate = Integer.toString(year + 2) + "-12-31";
        String[] advanceBookingUrls = new String[] {
                "https://server.example:8888/and/getHoliday/" + URLEncoder.encode(EncryptUtil.encrypt(subscriber)) +"/" + URLEncoder.encode(EncryptUtil.encrypt(company)) +"/" + URLEncoder.encode(EncryptUtil.encrypt(user)) + "/" + startDate + "/" + endDate,
            };
        this.urls = advanceBookingUrls;

        String[] advanceBookingTitles = new String[] {
                MyUtils.getString(LeaveLoadPHSHData.this.activity, "applyLeave", "", lang)
        };
        this.titles = advanceBookingTitles;

        // One list for the one url, so resultList.get(i) exists for every request index.
        resultList.add(new ArrayList<JSONObject>());

        // Request a json array response from the provided URL.
        for (int i = 0; i < urls.length; i++) {
            // For use in callback function
            Map<String, Object> varHolder = new HashMap();
            // The map links the request to its list, and both listeners pass it back to callback.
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
        // Errors are neither logged nor stored; the list simply stays empty, and the request still
        // counts toward completion below.
        if (error == null) {
            List<JSONObject> l1 = (List<JSONObject>) varHolder.get("list");
            if (l1 != null) {
                for (int i = 0; i < response.length(); i++) {
                    l1.add(MyUtils.getJSONObject(response, i));
                }
            }
        }

        noOfResponse++;
        // With a single url the first completion, success or failure, triggers delivery.
        if (noOfResponse == urls.length) {
            queue.stop();
            // The titles go into the finished request's map, which is the one the listener
            // receives alongside the result.
            varHolder.put("titles", titles);
            if (getListener() != null) {
                JSONArray result = new JSONArray(resultList);
                getListener().onSuccess(activity, result, varHolder);
            }
        }
    }
}
