/*
 * Fetches two JSON lists in parallel and reports them together. The constructor builds two URLs
 * from the encrypted, URL-encoded subscriber, company and user IDs plus the language, and queues
 * one request for each. Each answer passes through callback, which appends a successful response's
 * objects to the list for that URL and counts the answer. Once both requests have answered,
 * whether they succeeded or failed, it stops the queue and passes the listener one array holding
 * two arrays, along with the localized titles.
 */
package hk.com.evvabex.ecwork.activity.payroll;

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

public class PayrollLoadData extends BaseLoadData {

    private Activity activity;
    /**
     * Index i holds the objects returned from urls[i]; a request that fails leaves its list empty.
     */
    private List<List<JSONObject>> resultList = new ArrayList<List<JSONObject>>();
    /**
     * Counts answers of any kind, so a failure cannot stall the final report.
     */
    private int noOfResponse;
    private String[] urls = new String[2];
    private String[] titles = new String[2];
    private RequestQueue queue;

    public PayrollLoadData(Activity activity) {
        super();
        this.activity = activity;
        // Each loader has its own queue, which is stopped once both requests have answered.
        queue = Volley.newRequestQueue(activity, SSLCertUtils.getHurlStack(activity));

        String selectedLanguage = MyUtils.getLanguage(activity);
        String subscriberId = MyUtils.getUserSubscriberId(this.activity);
        String companyId = MyUtils.getUserCompanyId(this.activity);
        String userId = MyUtils.getUserUserId(this.activity);

        urls[0] = "https://www.payroll-server.example:8888/and/taxforms/" +
                URLEncoder.encode(EncryptUtil.encrypt(subscriberId)) + "/" +
                URLEncoder.encode(EncryptUtil.encrypt(companyId)) + "/" +
                URLEncoder.encode(EncryptUtil.encrypt(userId)) +
                "?lang=" + selectedLanguage;
        urls[1] = "https://www.payroll-server.example:8888/and/forms/" +
                URLEncoder.encode(EncryptUtil.encrypt(subscriberId)) + "/" +
                URLEncoder.encode(EncryptUtil.encrypt(companyId)) + "/" +
                URLEncoder.encode(EncryptUtil.encrypt(userId)) +
                "?lang=" + selectedLanguage;

        titles[0] = MyUtils.getString(this.activity, "taxForm", "", selectedLanguage);
        titles[1] = MyUtils.getString(this.activity, "paySlip", "", selectedLanguage);

        // Both lists must exist before the loop, because each request's info map points at one of
        // them.
        resultList.add(new ArrayList<JSONObject>());
        resultList.add(new ArrayList<JSONObject>());

        // The requests go out from the constructor, so the listener has to be set immediately
        // after construction, as PayrollActivity does; if no listener is set when both have
        // answered, the result is dropped.
        for (int i = 0; i < urls.length; ++i) {
            Map<String, Object> info = new HashMap<String, Object>();

            // The per-request map carries the target list back to callback through the listener.
            info.put("list", resultList.get(i));
            queue.add(getJsonArrayRequest(urls[i], new JsonArrayOnResponseListener(info) {
                @Override
                public void onResponse(JSONArray data, Map<String, Object> info) {
                    callback(data, null, info);
                }
            },
            new JsonArrayOnErrorResponseListener(info) {
                @Override
                public void onErrorResponse(Exception ex, Map<String, Object> info) {
                    callback(null, ex, info);
                }
            }));
        }

        resultList.size();
    }

    public void callback(JSONArray data, Exception ex, Map<String, Object> info) {
        if(ex == null) {
            List<JSONObject> list = (List<JSONObject>)info.get("list");
            if(list != null) {
                for(int i=0; i<data.length(); ++i){
                    list.add(MyUtils.getJSONObject(data, i));
                }
            }
        }

        // Counted on errors as well as on successes.
        ++noOfResponse;

        // Report once every request has answered
        if(noOfResponse == urls.length) {
            queue.stop();
            // The titles go into the info map of whichever request answered last.
            info.put("titles", titles);
            if(getListener() != null){
                // Example: tax forms returns 4 objects and the forms request fails, giving [[4
                // objects], []].
                getListener().onSuccess(activity, new JSONArray(resultList), info);
            }
        }
    }
}
