/*
 * Shows the signed-in user's notifications in a swipeable list and lets the user open, delete or
 * clear them. Each onResume and each pull-to-refresh calls refreshContent, which fetches a JSON
 * array for the user's subscriber, company and user IDs. It then installs a fresh
 * NotificationAdapter over a list that deleteAllList holds as well. The adapter calls back into
 * SwipeDeleteRow when a row's delete button is pressed, and into ViewDetial when a row with a
 * listed type is double-tapped; ViewDetial opens the matching screen and, for all but the
 * attendance type, passes the key to NotificationDelete. The clear-all button walks deleteAllList
 * and then empties the adapter, which empties that same list.
 */
package hk.com.evvabex.ecwork.activity.home;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;

import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.activity.AttendanceActivity;
import hk.com.evvabex.ecwork.activity.ProfileActivity;
import hk.com.evvabex.ecwork.activity.eclaim.EClaimClaimApproveActivity;
import hk.com.evvabex.ecwork.activity.eclaim.EClaimStatusActivity;
import hk.com.evvabex.ecwork.activity.enrollment.EnrollmentListActivity;
import hk.com.evvabex.ecwork.activity.leave.LeaveActivity;
import hk.com.evvabex.ecwork.activity.news.NewsActivity;
import hk.com.evvabex.ecwork.activity.news.NewsTabBase;
import hk.com.evvabex.ecwork.activity.payroll.PayrollActivity;
import hk.com.evvabex.ecwork.base.BaseActivity;
import hk.com.evvabex.ecwork.base.OnPullToRefreshListener;
import hk.com.evvabex.ecwork.utils.EncryptUtil;
import hk.com.evvabex.ecwork.utils.MyUtils;
import hk.com.evvabex.ecwork.utils.SSLCertUtils;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationActivity extends BaseActivity {

    private ListView listView;
    private ProgressBar progressBar;
    private OnPullToRefreshListener pullToRefreshListener;

    /**
     * The list from the last successful load. It is the very object handed to ecw_nadapter, so the
     * adapter's remove and clear change it too. It stays null until the first response arrives.
     */
    private ArrayList<NotificationItem> deleteAllList = null;
    private Boolean startDelAllList = false;

    /**
     * Rebuilt on every successful response and set in the same place as deleteAllList, so the
     * clear-all handler's null check on deleteAllList also guarantees this is set.
     */
    private NotificationAdapter ecw_nadapter;

    /**
     * Created on the first refreshContent and reused by later ones; stopped and cleared in
     * onDestroy.
     */
    private RequestQueue requestQueue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notification);
        getWindow().setBackgroundDrawableResource(R.mipmap.main_background);

        setActivityName("NotificationActivity");

        // Read once and captured by the listeners below, so the toolbar title, button label and
        // dialog question use the language in effect when the screen was created.
        final String language = MyUtils.getLanguage(NotificationActivity.this);
        configToolBar(MyUtils.getString(this, "notification", "", language));

        progressBar = (ProgressBar) findViewById(R.id.progress_loading_bar);
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.notifications_pull_to_refresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is dismissed straight away rather than when the response
                // arrives; refreshContent only hides progressBar once the request finishes.
                swipeRefreshLayout.setRefreshing(false);
                // retrieve data
                refreshContent();
            }
        });
        // The shared tab button becomes the clear-all action, and nothing is deleted until the
        // user confirms in the dialog.
        Button tabDetailsButton = (Button) findViewById(R.id.tab_details_button);
        tabDetailsButton.setText(MyUtils.getString(this, "notification_clear_all", "", language));
        tabDetailsButton.setVisibility(View.VISIBLE);
        tabDetailsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                AlertDialog.Builder dialogue = new AlertDialog.Builder(NotificationActivity.this);
                dialogue.setMessage(MyUtils.getString(NotificationActivity.this, "notification_question_clear_all", "", language));
                dialogue.setPositiveButton(MyUtils.getString(NotificationActivity.this, "ok1", "", MyUtils.getLanguage(NotificationActivity.this)),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Null means no load has succeeded yet, and then confirming does
                                // nothing.
                                if (deleteAllList != null) {
                                    for (int i = 0; i < deleteAllList.size(); i++) {
                                        // One NotificationDelete call per loaded item, each with
                                        // the current user's three IDs, which are read again on
                                        // every pass.
                                        String NKey = deleteAllList.get(i).getKey();
                                        String uSubscriberID = MyUtils.getUserSubscriberId(NotificationActivity.this);
                                        String uCompanyID = MyUtils.getUserCompanyId(NotificationActivity.this);
                                        String uUserID = MyUtils.getUserUserId(NotificationActivity.this);
                                        NotificationDelete(NotificationActivity.this, uSubscriberID, uCompanyID, uUserID, NKey);

                                    }
                                    // Must come after the loop. clear() empties the same list the
                                    // loop walks, so with 5 items loaded, clearing first would
                                    // leave size 0 and send no deletions.
                                    ecw_nadapter.clear();
                                }
                            }
                        });
                // Cancel only closes the dialog; the list and its items are left as they are.
                dialogue.setNegativeButton(MyUtils.getString(NotificationActivity.this, "attendance_cancel", "", MyUtils.getLanguage(NotificationActivity.this)),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                AlertDialog alertDialog = dialogue.create();
                alertDialog.show();
            }
        });

    }

    @Override
    public void onResume() {
        // Runs on first show and on every return to this screen, so the list is refetched each
        // time, including after a screen opened by ViewDetial is closed.
        super.onResume();

        // Clears the "my_application_fcm_key" entry: putString with a null value removes the key
        // from SharedPreferences.
        SharedPreferences sharedPreferences = this.getSharedPreferences(
                "my_application",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString("my_application_fcm_key", null);
        // commit() writes synchronously, so the entry is gone before refreshContent starts.
        editor.commit();


        // retrieve data
        refreshContent();
    }

    @Override
    protected void onDestroy() {
        // Stopping halts the queue's dispatchers. Clearing the field means any later
        // refreshContent would have to build a new queue.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    /**
     * Fetches the user's notifications and replaces the list. It returns at once, and the result
     * arrives later through the response or error listener below.
     */
    private void refreshContent() {

        String strSubscriberID = MyUtils.getUserSubscriberId(this);
        String strCompanyID = MyUtils.getUserCompanyId(this);
        String strUserID = MyUtils.getUserUserId(this);

        // Each ID is encrypted and then URL-encoded, so any reserved character in the ciphertext
        // stays inside its own path segment. The segments go in the order subscriber, company,
        // user.
        String url = "https://app.example:8888/notificationGetByCompanyAndUserID/"
                + URLEncoder.encode(EncryptUtil.encrypt(strSubscriberID)) + "/"
                + URLEncoder.encode(EncryptUtil.encrypt(strCompanyID)) + "/"
                + URLEncoder.encode(EncryptUtil.encrypt(strUserID)) ;

        // One request queue is built on the first refresh and reused, using the HTTP stack
        // supplied by SSLCertUtils.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(NotificationActivity.this, SSLCertUtils.getHurlStack(this));
        }
        RequestQueue queue = requestQueue;
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest
                (url, new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {

                        // The list view is looked up again on each response, and the adapter set
                        // below replaces any earlier one, so the list shows exactly what this
                        // response holds.
                        listView = (ListView) findViewById(R.id.notification_listView);
                        final ArrayList<NotificationItem> notificationArrayList = new ArrayList<NotificationItem>();
                        for (int qty = 0; qty < response.length(); qty++) {
                            try {
                                JSONObject jsonObject = MyUtils.getJSONObject(response, qty);
                                notificationArrayList.add(new NotificationItem(jsonObject));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                            // deleteAllList and the new adapter share this one list object; there
                            // is no copy between them.
                            deleteAllList = notificationArrayList;
                            ecw_nadapter = new NotificationAdapter(NotificationActivity.this, R.layout.ecw_ntfcn_swipe_delete_row2, notificationArrayList);
                            listView.setAdapter(ecw_nadapter);

                        progressBar.setVisibility(View.GONE);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On error, only the progress bar is hidden; the previous adapter, if any,
                        // stays in place with its rows.
                        progressBar.setVisibility(View.GONE);
                    }
                });
        // Caching is off, so every refresh goes to the network instead of being answered from a
        // stored response.
        jsonArrayRequest.setShouldCache(false);
        queue.add(jsonArrayRequest);
    }

    /**
     * Called by NotificationAdapter after it has already removed the row from the shared list.
     * This passes the key, with the current user's IDs, to NotificationDelete.
     */
    public void SwipeDeleteRow(String NKey) {
        String uSubscriberID = MyUtils.getUserSubscriberId(this);
        String uCompanyID = MyUtils.getUserCompanyId(this);
        String uUserID = MyUtils.getUserUserId(this);
        NotificationDelete(this, uSubscriberID, uCompanyID, uUserID, NKey);

    }

    /**
     * Routes a double-tapped notification by its type code. Except for the attendance type, each
     * matched branch first passes NKey with the user's IDs to NotificationDelete and then starts
     * the target screen. The News, Leave and Payroll screens get an int "tab" extra. The adapter
     * has already dropped the row before calling here.
     */
    public void ViewDetial(String NKey, String type) {
            // The attendance type opens AttendanceActivity with no extras and makes no
            // NotificationDelete call, so the adapter's local removal is the only change.
            if (NewsTabBase.ATTDC_RQST_BY_EMPLOYEE.equals(type)) {
                //Attend
                Intent nextActivityIntent = new Intent(NotificationActivity.this, AttendanceActivity.class);
                startActivity(nextActivityIntent);
            } else if ("2001".equals(type)) {
                // News
                String uSubscriberID = MyUtils.getUserSubscriberId(this);
                String uCompanyID = MyUtils.getUserCompanyId(this);
                String uUserID = MyUtils.getUserUserId(this);
                NotificationDelete(this, uSubscriberID, uCompanyID, uUserID, NKey);
                // Types 2001 to 2004 open NewsActivity on tabs 0 to 3, in that order.
                Intent nextActivityIntent = new Intent(NotificationActivity.this, NewsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("tab", 0);
                nextActivityIntent.putExtras(bundle);
                startActivity(nextActivityIntent);
            } else if ("2002".equals(type)) {
                // News
                String uSubscriberID = MyUtils.getUserSubscriberId(this);
                String uCompanyID = MyUtils.getUserCompanyId(this);
                String uUserID = MyUtils.getUserUserId(this);
                NotificationDelete(this, uSubscriberID, uCompanyID, uUserID, NKey);
                Intent nextActivityIntent = new Intent(NotificationActivity.this, NewsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("tab", 1);
                nextActivityIntent.putExtras(bundle);
                startActivity(nextActivityIntent);
            } else if ("2003".equals(type)) {
                // News
                String uSubscriberID = MyUtils.getUserSubscriberId(this);
                String uCompanyID = MyUtils.getUserCompanyId(this);
                String uUserID = MyUtils.getUserUserId(this);
                NotificationDelete(this, uSubscriberID, uCompanyID, uUserID, NKey);
                Intent nextActivityIntent = new Intent(NotificationActivity.this, NewsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("tab", 2);
                nextActivityIntent.putExtras(bundle);
                startActivity(nextActivityIntent);
            } else if ("2004".equals(type)) {
                // News
                String uSubscriberID = MyUtils.getUserSubscriberId(this);
                String uCompanyID = MyUtils.getUserCompanyId(this);
                String uUserID = MyUtils.getUserUserId(this);
                NotificationDelete(this, uSubscriberID, uCompanyID, uUserID, NKey);
                Intent nextActivityIntent = new Intent(NotificationActivity.this, NewsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("tab", 3);
                nextActivityIntent.putExtras(bundle);
                startActivity(nextActivityIntent);
            } else if ("3001".equals(type)) {
                // Leave
                String uSubscriberID = MyUtils.getUserSubscriberId(this);
                String uCompanyID = MyUtils.getUserCompanyId(this);
                String uUserID = MyUtils.getUserUserId(this);
                NotificationDelete(this, uSubscriberID, uCompanyID, uUserID, NKey);
                // Types 3001 to 3003 open LeaveActivity on tabs 0 to 2, in that order.
                Intent nextActivityIntent = new Intent(NotificationActivity.this, LeaveActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("tab", 0);
                nextActivityIntent.putExtras(bundle);
                startActivity(nextActivityIntent);
            } else if ("3002".equals(type)) {
                // Leave
                String uSubscriberID = MyUtils.getUserSubscriberId(this);
                String uCompanyID = MyUtils.getUserCompanyId(this);
                String uUserID = MyUtils.getUserUserId(this);
                NotificationDelete(this, uSubscriberID, uCompanyID, uUserID, NKey);
                Intent nextActivityIntent = new Intent(NotificationActivity.this, LeaveActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("tab", 1);
                nextActivityIntent.putExtras(bundle);
                startActivity(nextActivityIntent);
            } else if ("3003".equals(type)) {
                // Leave
                String uSubscriberID = MyUtils.getUserSubscriberId(this);
                String uCompanyID = MyUtils.getUserCompanyId(this);
                String uUserID = MyUtils.getUserUserId(this);
                NotificationDelete(this, uSubscriberID, uCompanyID, uUserID, NKey);
                Intent nextActivityIntent = new Intent(NotificationActivity.this, LeaveActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("tab", 2);
                nextActivityIntent.putExtras(bundle);
                startActivity(nextActivityIntent);
            } else if ("4001".equals(type)) {
                // Payroll
                String uSubscriberID = MyUtils.getUserSubscriberId(this);
                String uCompanyID = MyUtils.getUserCompanyId(this);
                String uUserID = MyUtils.getUserUserId(this);
                NotificationDelete(this, uSubscriberID, uCompanyID, uUserID, NKey);
                // Types 4001, 4002 and 4003 all open PayrollActivity on tab 0.
                Intent nextActivityIntent = new Intent(NotificationActivity.this, PayrollActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("tab", 0);
                nextActivityIntent.putExtras(bundle);
                startActivity(nextActivityIntent);
            } else if ("4002".equals(type)) {
                // Payroll
                String uSubscriberID = MyUtils.getUserSubscriberId(this);
                String uCompanyID = MyUtils.getUserCompanyId(this);
                String uUserID = MyUtils.getUserUserId(this);
                NotificationDelete(this, uSubscriberID, uCompanyID, uUserID, NKey);
                Intent nextActivityIntent = new Intent(NotificationActivity.this, PayrollActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("tab", 0);
                nextActivityIntent.putExtras(bundle);
                startActivity(nextActivityIntent);
            } else if ("4003".equals(type)) {
                // Payroll
                String uSubscriberID = MyUtils.getUserSubscriberId(this);
                String uCompanyID = MyUtils.getUserCompanyId(this);
                String uUserID = MyUtils.getUserUserId(this);
                NotificationDelete(this, uSubscriberID, uCompanyID, uUserID, NKey);
                Intent nextActivityIntent = new Intent(NotificationActivity.this, PayrollActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("tab", 0);
                nextActivityIntent.putExtras(bundle);
                startActivity(nextActivityIntent);
            } else if ("6001".equals(type)) {
                // Payroll, second tab
                String uSubscriberID = MyUtils.getUserSubscriberId(this);
                String uCompanyID = MyUtils.getUserCompanyId(this);
                String uUserID = MyUtils.getUserUserId(this);
                NotificationDelete(this, uSubscriberID, uCompanyID, uUserID, NKey);
                Intent nextActivityIntent = new Intent(NotificationActivity.this, PayrollActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("tab", 1);
                nextActivityIntent.putExtras(bundle);
                startActivity(nextActivityIntent);
            } else if ("7000".equals(type)) {
                // Profile
                String uSubscriberID = MyUtils.getUserSubscriberId(this);
                String uCompanyID = MyUtils.getUserCompanyId(this);
                String uUserID = MyUtils.getUserUserId(this);
                NotificationDelete(this, uSubscriberID, uCompanyID, uUserID, NKey);
                // The profile and enrollment screens are started without any extras.
                Intent nextActivityIntent = new Intent(NotificationActivity.this, ProfileActivity.class);
                startActivity(nextActivityIntent);
            } else if ("8000".equals(type)) {
                // Enrollment
                String uSubscriberID = MyUtils.getUserSubscriberId(this);
                String uCompanyID = MyUtils.getUserCompanyId(this);
                String uUserID = MyUtils.getUserUserId(this);
                NotificationDelete(this, uSubscriberID, uCompanyID, uUserID, NKey);
                Intent nextActivityIntent = new Intent(NotificationActivity.this, EnrollmentListActivity.class);
                startActivity(nextActivityIntent);
            } else if("9001".equals(type)){
                    String uSubscriberID = MyUtils.getUserSubscriberId(this);
                    String uCompanyID = MyUtils.getUserCompanyId(this);
                    String uUserID = MyUtils.getUserUserId(this);
                    NotificationDelete(this, uSubscriberID, uCompanyID, uUserID, NKey);
                    // Type 9001 opens the claim status screen and 9002 the claim approval screen;
                    // neither gets a tab extra.
                    Intent nextActivityIntent = new Intent(NotificationActivity.this, EClaimStatusActivity.class);
                    startActivity(nextActivityIntent);
                }else if("9002".equals(type)){
                    String uSubscriberID = MyUtils.getUserSubscriberId(this);
                    String uCompanyID = MyUtils.getUserCompanyId(this);
                    String uUserID = MyUtils.getUserUserId(this);
                    NotificationDelete(this, uSubscriberID, uCompanyID, uUserID, NKey);
                    Intent nextActivityIntent = new Intent(NotificationActivity.this, EClaimClaimApproveActivity.class);
                    startActivity(nextActivityIntent);
                }else {
                String uSubscriberID = MyUtils.getUserSubscriberId(this);
                String uCompanyID = MyUtils.getUserCompanyId(this);
                String uUserID = MyUtils.getUserUserId(this);

            }
    }

}
