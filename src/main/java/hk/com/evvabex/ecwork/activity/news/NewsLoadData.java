/*
 * Fetches the signed-in user's news from one HTTPS endpoint and sorts it into the four news tabs.
 * The constructor builds the URL from encrypted, URL-encoded subscriber, company and user IDs plus
 * the language, and queues one Volley request per URL; both success and error listeners lead into
 * callback. callback counts replies and, once every URL has answered, stops the queue and passes
 * the listener a JSONArray of per-tab arrays along with the tab titles. Requests start in the
 * constructor, so callers set the listener straight after creating it.
 */
package hk.com.evvabex.ecwork.activity.news;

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

public class NewsLoadData extends BaseLoadData {

    private Activity activity;
    private String[] urls;
    private String[] titles;
    /**
     * Each successful reply appends four lists in tab order; with the single URL here it ends with
     * exactly four.
     */
    private List<List<JSONObject>> resultList = new ArrayList<>();
    /**
     * Counts both successful and failed replies; it is compared with urls.length to detect the
     * last reply.
     */
    private int noOfResponse;
    private RequestQueue requestQueue;

    public NewsLoadData(Activity activity) {
        super();

        this.activity = activity;

        requestQueue = Volley.newRequestQueue(activity, SSLCertUtils.getHurlStack(activity));
        String language = MyUtils.getLanguage(activity);

        String subscriberID = MyUtils.getUserSubscriberId(this.activity);
        String companyID = MyUtils.getUserCompanyId(this.activity);
        String userID = MyUtils.getUserUserId(this.activity);

        // Each ID is encrypted, then URL-encoded before being placed in its own path segment.
        final String urls[] = new String[]{
                "https://app.portal.example:8888/and/news/" + URLEncoder.encode(EncryptUtil.encrypt(subscriberID)) + "/" + URLEncoder.encode(EncryptUtil.encrypt(companyID)) + "/" + URLEncoder.encode(EncryptUtil.encrypt(userID)) + "?lang=" + language
        };

        this.urls = urls;

        // Same keys and order as the activity's initial tab titles, so labels stay aligned with
        // the four per-tab lists.
        final String titles[] = new String[]{MyUtils.getString(activity, "myNews", "", language), MyUtils.getString(activity, "myResources", "", language), MyUtils.getString(activity, "pensionHealth", "", language), MyUtils.getString(activity, "specialOffer", "", language)};

        this.titles = titles;

        for (int i = 0; i < urls.length; i++) {
            Map<String, Object> params = new HashMap<>();
            // The same params map goes to both listeners and returns as data in callback, where
            // the titles are added.
            requestQueue.add(getJsonArrayRequest(urls[i], new JsonArrayOnResponseListener(params) {
                @Override
                public void onResponse(JSONArray response, Map<String, Object> params) {
                    callback(response, null, params);
                }
            }, new JsonArrayOnErrorResponseListener(params) {
                @Override
                public void onErrorResponse(Exception e, Map<String, Object> data) {
                    callback(null, e, data);
                }
            }));
        }
    }

    public void callback(JSONArray response, Exception e, Map<String, Object> data) {
        // A failed reply reports through onErrorResponse, but it still counts below, so the
        // completion step also runs once the count is reached.
        if (e != null) {
            if (this.getListener() != null) {
                this.getListener().onErrorResponse(activity, e, null);
            }
        } else {
            List<JSONObject> tab1Data = new ArrayList<>();
            resultList.add(tab1Data);

            List<JSONObject> tab2Data = new ArrayList<>();
            resultList.add(tab2Data);

            List<JSONObject> tab3Data = new ArrayList<>();
            resultList.add(tab3Data);

            List<JSONObject> tab4Data = new ArrayList<>();
            resultList.add(tab4Data);

            // Sort each news item into its tab by news type
            for (int i = 0; i < response.length(); i++) {
                JSONObject jsonObject = MyUtils.getJSONObject(response, i);
                try {
                    NewsTabBase newsTabBase = new NewsTabBase(jsonObject);

                    // Items whose type matches none of the four constants, or whose parsing
                    // throws, are dropped because the catch is empty.
                    if (NewsTabBase.MY_NEWS_TYPE.equals(newsTabBase.getNewsType())) {
                        tab1Data.add(new NewsTab1Item(jsonObject).toJSONObject());
                    } else if (NewsTabBase.MY_RESOURCES_TYPE.equals(newsTabBase.getNewsType())) {
                        tab2Data.add(new NewsTab2Item(jsonObject).toJSONObject());
                    } else if (NewsTabBase.PENSION_HEALTH_TYPE.equals(newsTabBase.getNewsType())) {
                        tab3Data.add(new NewsTab3Item(jsonObject).toJSONObject());
                    } else if (NewsTabBase.SPECIAL_OFFER_TYPE.equals(newsTabBase.getNewsType())) {
                        tab4Data.add(new NewsTab4Item(jsonObject).toJSONObject());
                    }
                } catch (Exception ee) {
                }
            }
        }
        noOfResponse++;
        if (this.noOfResponse == this.urls.length) {
            requestQueue.stop();
            data.put("titles", this.titles);

            if (this.getListener() != null) {
                // JSONArray wraps each inner list as a nested array: index 0 holds MY_NEWS_TYPE
                // items and index 3 SPECIAL_OFFER_TYPE items.
                this.getListener().onSuccess(this.activity, new JSONArray(resultList), data);
            }
        }
    }

}
