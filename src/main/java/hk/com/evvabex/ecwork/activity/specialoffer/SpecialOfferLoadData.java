/*
 * Fetches news entries for the current user through a Volley queue filled in the constructor,
 * filters them down to the types the offer pages show, and hands the result to the listener set
 * through BaseLoadData. The request URL carries the subscriber, company and user ids, each
 * encrypted by EncryptUtil and URL-encoded, plus the display language. Every response or error
 * passes through callback, which counts arrivals. Once every URL has answered, callback stops the
 * queue and reports the collected lists together with the section titles.
 */
package hk.com.evvabex.ecwork.activity.specialoffer;

import android.app.Activity;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import hk.com.evvabex.ecwork.activity.news.NewsTabBase;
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

public class SpecialOfferLoadData extends BaseLoadData {
	/**
	 * Holds one inner list per successful response, in arrival order, and onSuccess wraps it as a
	 * JSONArray of arrays. For example, one URL whose reply has five entries, three of them wanted
	 * types, gives the listener [[a, b, c]].
	 */
	private List<List<JSONObject>> resultList = new ArrayList<>();

	private int noOfResponse;
	private Activity activity;
	private String[] urls;
	private String[] titles;
	private RequestQueue requestQueue;

	public SpecialOfferLoadData(Activity activity) {
		super();
		int i;
		this.activity = activity;

		// Requests go out as soon as they are added below, before setListener can run. Responses
		// come back later through the queue on the main thread, so a listener set right after
		// construction, as SpecialOfferActivity does, is in place in time.
		requestQueue = Volley.newRequestQueue(activity, SSLCertUtils.getHurlStack(activity));

		String currentDisplayLanguage=MyUtils.getLanguage(activity);
		String encodedSubscriberId = MyUtils.getUserSubscriberId(activity);
		String encodedCompanyId = MyUtils.getUserCompanyId(activity);
		String encodedUserId = MyUtils.getUserUserId(activity);

		urls = new String[]{
				"https://api.offers.example:8888/and/news/" + URLEncoder.encode(EncryptUtil.encrypt(encodedSubscriberId)) + "/" + URLEncoder.encode(EncryptUtil.encrypt(encodedCompanyId)) + "/" + URLEncoder.encode(EncryptUtil.encrypt(encodedUserId))+"?lang="+currentDisplayLanguage
		};

		titles = new String[]{MyUtils.getString(activity,"pensionHealth","",currentDisplayLanguage),MyUtils.getString(activity,"specialOffer","",currentDisplayLanguage)
		};

		int noOfUrl = urls.length;
		for (i = 0; i < urls.length; i++) {
			final Map<String,Object> argsMap = new HashMap<String, Object>();
			requestQueue.add(getJsonArrayRequest(urls[i], new JsonArrayOnResponseListener(argsMap) {
				@Override
				public void onResponse(JSONArray response, Map<String,Object> argsMap) {
					Log.i("EC2","hello:"+response.toString());
					callback(response, null, argsMap);
				}
			}, new JsonArrayOnErrorResponseListener(argsMap) {
				@Override
				public void onErrorResponse(Exception error, Map<String,Object> argsMap) {
					callback(null, error, argsMap);
				}
			}));
		}
	}

	public void callback(JSONArray response, Exception error, Map<String,Object> argsMap) {
		// An error reaches onErrorResponse with a null map but still counts as an answer below.
		// With the single URL, the listener then also gets onSuccess, holding an empty array.
		if (error != null) {
			if (getListener() != null) {
				getListener().onErrorResponse(activity, error, null);
			}
		} else {
			List<JSONObject> arrayList = new ArrayList<>();
			this.resultList.add(arrayList);
			for (int i = 0; i < response.length(); i++) {
				JSONObject jobj = MyUtils.getJSONObject(response, i);
				NewsTabBase nb;
				// An entry that fails to parse or convert is dropped by the empty catch, and the
				// loop moves to the next index.
				try {
					// keep only the news types shown on the offer pages
					nb = new NewsTabBase(jobj);
					if (NewsTabBase.PENSION_HEALTH_TYPE.equals(nb.getNewsType()) || NewsTabBase.SPECIAL_OFFER_TYPE.equals(nb.getNewsType()) || NewsTabBase.HOME_TYPE.equals(nb.getNewsType())) {
						arrayList.add(new SpecialOfferItem(jobj).toJSONObject());
					}
				} catch (Exception e) {
				}
			}
		}
		noOfResponse++;
		// Each answer raises the count by one, so the count equals urls.length exactly once, and
		// the queue stop and onSuccess run a single time.
		if (noOfResponse == urls.length) {
			requestQueue.stop();
			argsMap.put("titles", titles);
			if (getListener() != null) {
				getListener().onSuccess(activity, new JSONArray(resultList), argsMap);
			}
		}
	}
}
