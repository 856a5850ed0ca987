/*
 * Fetches the company's branch list from a remote service and keeps the approval codes for
 * selection. getBranchList replaces both static lists with new empty ones at once, builds a GET
 * URL from the encrypted subscriber and company IDs, and queues a Volley request. The lists are
 * filled later in the response callback, so getBranchCodes returns an empty or partial list until
 * then. After a full parse, or on a request error, "Others" is added as the last code.
 */
package hk.com.evvabex.ecwork.records;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;

import hk.com.evvabex.ecwork.utils.EncryptUtil;
import hk.com.evvabex.ecwork.utils.MyUtils;
import hk.com.evvabex.ecwork.utils.SSLCertUtils;

import java.net.URLEncoder;
import java.util.LinkedList;

import org.json.JSONArray;

public class BranchList {
    private static LinkedList<BranchRecord> branchRecords;
    private static LinkedList<String> branchCodes;

    public static void getBranchList(Context context) {
        final LinkedList<BranchRecord> records = new LinkedList<BranchRecord>();
        final LinkedList<String> codes = new LinkedList<String>();
        // Assigned before the request is sent, so callers see the new empty lists at once and
        // earlier results are dropped.
        branchRecords = records;
        branchCodes = codes;
        // The app's shared queue from SSLCertUtils, with its HTTP stack.
        RequestQueue requestQueue = SSLCertUtils.getRequestQueue(context);
        // Each ID is encrypted and then URL-encoded, so the encrypted text can sit in a path
        // segment.
        String url = "https://api.branch-service.example:8888/getBranchList/" + URLEncoder.encode(EncryptUtil.encrypt(MyUtils.getUserInfo(context, "subscriberID"))) + "/" + URLEncoder.encode(EncryptUtil.encrypt(MyUtils.getUserInfo(context, "companyID")));

        JsonArrayRequest jsObjRequest = new JsonArrayRequest(Request.Method.GET, url, null, new Response.Listener<JSONArray>() {

            @Override
            public void onResponse(JSONArray response) {
                try{
                    for (int i = 0; i < response.length(); i++) {
                        // A parse exception stops the loop; records read before it are kept, and
                        // "Others" is not added.
                        BranchRecord branchRecord = new BranchRecord(response.getJSONObject(i));
                        codes.add(branchRecord.getApprovalCode());
                        records.add(branchRecord);
                    }
                    codes.add("Others");
                }catch (Exception e ){
                    e.printStackTrace();
                }
            }
        },  new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                // On a failed request the code list holds only "Others".
                codes.add("Others");
            }
        });
        requestQueue.add(jsObjRequest);
    }

    public static LinkedList<String> getBranchCodes() {
        return branchCodes;
    }
}
