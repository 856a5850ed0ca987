/*
 * Fetches three document lists with parallel GET requests and hands them to the listener as one
 * combined result. The constructor builds each URL from the encrypted, URL-encoded subscriber,
 * company and user ids and queues all three requests at once. Every response or error goes through
 * callback, which fills the list at the matching index and counts replies. After the last reply it
 * stops the queue and passes the listener a JSONArray of the three arrays in URL order, with the
 * titles in the param map.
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

public class CouponsLoadData extends BaseLoadData {

    private Activity activity;
    /**
     * Counts replies of either kind and is never reset, so each instance serves one load.
     */
    private int noOfResponse;
    private String[] urls;
    private String[] titles;
    /**
     * Index i collects rows from urls[i], so the final order is fixed whatever order the replies
     * arrive in.
     */
    private List<List<JSONObject>> resultList = new ArrayList<>();
    private RequestQueue queue;

    public CouponsLoadData(Activity activity) {
        super();

        this.activity = activity;
        // Uses the HurlStack from SSLCertUtils instead of Volley's default stack.
        queue = Volley.newRequestQueue(activity, SSLCertUtils.getHurlStack(activity));
        String language = MyUtils.getLanguage(activity);
        String userSubscriberId = MyUtils.getUserSubscriberId(this.activity);
        String userCompanyId = MyUtils.getUserCompanyId(this.activity);
        String userUserId = MyUtils.getUserUserId(this.activity);

        urls = new String[3];

        urls[0] = "https://www.portal.example:8888/documentsByUser/" + URLEncoder.encode(EncryptUtil.encrypt(userSubscriberId)) + "/"
                + URLEncoder.encode(EncryptUtil.encrypt(userCompanyId)) + "/"
                + URLEncoder.encode(EncryptUtil.encrypt(userUserId));
        urls[1] = "https://www.portal.example:8888/and/coupons/" + URLEncoder.encode(EncryptUtil.encrypt(userSubscriberId)) + "/"
                + URLEncoder.encode(EncryptUtil.encrypt(userCompanyId)) + "/"
                + URLEncoder.encode(EncryptUtil.encrypt(userUserId)) + "?lang=" + language;
        urls[2] = "https://www.portal.example:8888/and/payslips/" + URLEncoder.encode(EncryptUtil.encrypt(userSubscriberId)) + "/"
                + URLEncoder.encode(EncryptUtil.encrypt(userCompanyId)) + "/"
                + URLEncoder.encode(EncryptUtil.encrypt(userUserId))+ "?lang=" + language;

        titles = new String[3];
        // Index 0 keeps the raw "OTHERS" type string; the other two titles are localized.
        titles[0] = "OTHERS";
        titles[1] = MyUtils.getString(this.activity, "taxForm", "", language);
        titles[2] = MyUtils.getString(this.activity, "paySlip", "", language);

        resultList.add(new ArrayList<JSONObject>());
        resultList.add(new ArrayList<JSONObject>());
        resultList.add(new ArrayList<JSONObject>());

        for (int i=0; i<urls.length; i++) {
            Map<String, Object> param = new HashMap<>();
            // The param map ties each request to its own list; callback reads it back under
            // "list".
            param.put("list", resultList.get(i));

            queue.add(getJsonArrayRequest(urls[i], new JsonArrayOnResponseListener(param) {
                @Override
                public void onResponse(JSONArray response, Map<String, Object> param) {
                    CouponsLoadData.this.callback(response, null, param);
                }
            }, new JsonArrayOnErrorResponseListener(param) {
                @Override
                public void onErrorResponse(Exception error, Map<String, Object> param) {
                    CouponsLoadData.this.callback(null, error, param);
                }
            }));
        }

        resultList.size();

    }

    /**
     * An error leaves that list empty but still counts as a reply, so the listener fires once all
     * three have answered. Example: index 0 returns 2 rows, index 1 returns 5 and index 2 fails,
     * so the result holds arrays of 2, 5 and 0 entries.
     */
    public void callback(JSONArray response, Exception error, Map<String, Object> param) {
        if (error == null) {
            List<JSONObject> list = (List<JSONObject>) param.get("list");
            if (list != null)
                for (int i = 0; i < response.length(); i++)
                    list.add(MyUtils.getJSONObject(response, i));
        }

        noOfResponse++;

        // Notify the listener once every request has answered
        if (noOfResponse == urls.length) {
            queue.stop();
            // The titles ride on the param map of whichever request answered last.
            param.put("titles", titles);
            // The listener is read only here, so it may be set after the constructor has run; if
            // none is set, the result is dropped.
            if (getListener() != null) {
                getListener().onSuccess(activity, new JSONArray(resultList), param);
            }
        }
    }

}
