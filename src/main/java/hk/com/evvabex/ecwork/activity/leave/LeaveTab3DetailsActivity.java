/*
 * Shows one pending leave application that arrives as JSON in the intent extras, lets the approver
 * type a remark and approve or reject it, and opens its attachment in a download screen. onCreate
 * builds a LeaveTab3Item from the extra and passes its key to NotificationDelete when it is
 * unread. It then fills the labels in the chosen language and starts a Volley GET for the
 * applicant's profile photo. The approve and reject handlers build a PUT address from encrypted
 * ids and hand it, with the remark, to the inner AsyncTask. That task blocks touches while it
 * sends a form body, then shows a dialog that closes the screen on success or an error message
 * otherwise. The item and remarkEditText fields are set in onCreate and read later by the button
 * handlers.
 */
package hk.com.evvabex.ecwork.activity.leave;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.activity.DownloadShareItem;
import hk.com.evvabex.ecwork.activity.DownlooadShareActivity;
import hk.com.evvabex.ecwork.activity.home.HomeTab1Item;
import hk.com.evvabex.ecwork.base.BaseActivity;
import hk.com.evvabex.ecwork.utils.CircleBitmapTransformation;
import hk.com.evvabex.ecwork.utils.EncryptUtil;
import hk.com.evvabex.ecwork.utils.MyUtils;
import hk.com.evvabex.ecwork.utils.SSLCertUtils;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class LeaveTab3DetailsActivity extends BaseActivity {
    /**
     * Parsed from the intent extra in onCreate; it stays null if the extra is missing or parsing
     * throws, and approve, reject and downloadAttachment all read it.
     */
    private LeaveTab3Item item;
    private HomeTab1Item itemProfilePic;

    /**
     * Made visible by the task in onPreExecute and hidden again in onPostExecute.
     */
    private ProgressBar progressBar;
    /**
     * Approver's remark box, looked up in onCreate; approve and reject send its text as the
     * approverRemark form field.
     */
    private EditText remarkEditText;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_tab_3);
        getWindow().setBackgroundDrawableResource(R.mipmap.main_background);

        this.progressBar = (ProgressBar) findViewById(R.id.progress_loading_bar);

        // Without extras nothing past the layout and background is set up, so item and
        // remarkEditText stay null.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The extra holds the JSON text of the row chosen in the list.
            String item = extras.getString("list_view_selected_item");
            Log.i("EC2", item);
            this.item = null;
            try {
                // Any exception from parsing or from the view setup below falls to the catch at
                // the end, leaving the rest of the screen unfilled.
                this.item = new LeaveTab3Item(new JSONObject(item));

                // 更改 [已讀] / [未讀]
                if (this.item.isUnread())
                    NotificationDelete(this, MyUtils.getUserSubscriberId(
                            this), MyUtils
                            .getUserCompanyId(this),
                            MyUtils.getUserUserId(this),
                            this.item.getKey());

                // Language code read once and used for every label below and for the profile
                // request.
                String selectedLanguage = MyUtils
                        .getLanguage(this);

                // The toolbar title is the applicant's name.
                configToolBar(this.item.getUserName());

                // 取得用戶資料 - 更新 [用戶大頭像]
                final ImageView headerImageView = (ImageView) findViewById(R.id.profile_header_imageView);
                final Activity activity = this;
                // Returns at once; the header image is set later from the Volley callback.
                getUserInfoData(this.item, headerImageView, activity,
                        selectedLanguage);

                ((TextView) findViewById(R.id.leave_tab_row_applicant))
                        .setText(this.item.getUserName());
                ((TextView) findViewById(R.id.leave_tab_row_department))
                        .setText(this.item.getDepartment());
                ((TextView) findViewById(R.id.leave_tab_row_type))
                        .setText(this.item.getDescription());
                ((TextView) findViewById(R.id.leave_tab_apply_leave_type))
                        .setText(MyUtils.getString(this, "type", "", selectedLanguage));
                ((TextView) findViewById(R.id.leave_tab_apply_leave_duration))
                        .setText(MyUtils.getString(this, "leaveDuration", "", selectedLanguage));
                ((TextView) findViewById(R.id.leave_tab_apply_leave_date))
                        .setText(MyUtils.getString(this, "dateFrom", "", selectedLanguage));
                ((TextView) findViewById(R.id.leave_tab_apply_leave_to))
                        .setText(MyUtils.getString(this, "dateTo", "", selectedLanguage));

                ImageButton imgBtn = (ImageButton) findViewById(R.id.leave_tab_row_attachment);
                // The attachment button is hidden when the attachment URL is null, empty or only
                // whitespace.
                if (!StringUtils.isNotBlank(this.item.getAttachURL()))
                    imgBtn.setVisibility(ImageButton.GONE);

                TextView index = (TextView) findViewById(R.id.leave_tab_row_session);

                String days = this.item.getDays();
                try {
                    Integer.parseInt(days);
                } catch (Exception ex) {
                }

                // Session
                String session = this.item.getSession();
                // Only the codes F, A and P set the session text; any other value leaves the text
                // from the layout.
                if ("F".equals(session)) {
                    index.setText("F");
                } else if ("A".equals(session)) {
                    index.setText("A");
                } else if ("P".equals(session)) {
                    index.setText("P");
                }

                // Leave period
                TextView periodStart = (TextView) findViewById(R.id.leave_tab_row_period_start);
                TextView periodEnd = (TextView) findViewById(R.id.leave_tab_row_period_end);

                String fromDate = this.item.getFromDate();
                String toDate = this.item.getToDate();
                if (fromDate.equals(toDate)) {
                    periodStart.setText(fromDate);
                    periodEnd.setText(fromDate);
                } else {
                    periodStart.setText(fromDate);
                    periodEnd.setText(toDate);
                }

                // Remark title
                ((TextView) findViewById(R.id.leave_tab_row_remark_title)).setText(MyUtils.getString(this, "remark", "", selectedLanguage));

                // Remark
                ((TextView) findViewById(R.id.leave_tab_row_remark)).setText(this.item.getRemark());

                // Approve remark title
                ((TextView) findViewById(R.id.leave_tab_row_approver_remark_title)).setText(MyUtils.getString(this, "approverRemark", "", selectedLanguage));

                // Approve remark
                this.remarkEditText = (EditText) findViewById(R.id.leave_tab_row_approver_remark);

                // Approve btn
                ((Button) findViewById(R.id.leave_tab_row_approver_approve)).setText(MyUtils.getString(this, "leaveApprove", "", selectedLanguage));

                // Reject btn
                ((Button) findViewById(R.id.leave_tab_row_approver_reject)).setText(MyUtils.getString(this, "leaveReject", "", selectedLanguage));

                // 紀錄
                makeActivityLog(LeaveTabBase.LEAVE_APPROVE_TYPE,
                        this.item.getAttachURL());

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 取得用戶資料 updateUserInfo
     */
    private void getUserInfoData(final LeaveTab3Item item,
                                 final ImageView headerImageView, final Context context,
                                 String language) {
        // The applicant's subscriber and user ids are encrypted with EncryptUtil and URL-encoded
        // before going into the path, and the language goes into the lang query parameter.
        String subscriberId = item.getSubscriber();
        String userId = item.getUser();
        String url = "https://api.staffhub.example:8888/and/user/" +
                URLEncoder.encode(EncryptUtil.encrypt(subscriberId)) +
                "/" +
                URLEncoder.encode(EncryptUtil.encrypt(userId)) +
                "/?lang=" +
                language;
        // A new request queue is built on every call, using the HurlStack from SSLCertUtils, and
        // stopped once the answer is in.
        final RequestQueue queue = Volley.newRequestQueue(this,
                SSLCertUtils.getHurlStack(this));
        // The answer is read as a JSON array of user records; rows that fail to parse are skipped,
        // and only the first row that parses is used.
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET,
                url, null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // Stopping the queue ends its dispatcher threads, since the queue serves only this
                // one request.
                queue.stop();
                List tab = new ArrayList();
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject jsonObject = MyUtils.getJSONObject(response, i);
                        HomeTab1Item item = new HomeTab1Item(jsonObject);
                        tab.add(item);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // An empty or wholly unparsable answer leaves the header image as it was.
                if (tab.isEmpty())
                    return;
                // A non-blank photo URL is loaded through Glide with a circular crop, showing
                // img_profile while loading and on error; clearColorFilter removes any tint set
                // earlier.
                if (StringUtils.isNotBlank(((HomeTab1Item) tab.get(0))
                        .getPhotoURL())) {
                    headerImageView.clearColorFilter();
                    Glide
                            .with(context)
                            .load(((HomeTab1Item) tab.get(0))
                                    .getPhotoURL())
                            .apply(
                                    RequestOptions
                                            .bitmapTransform(
                                                    new CircleBitmapTransformation())
                                            .error(R.mipmap.img_profile)
                                            .placeholder(R.mipmap.img_profile))
                            .into(headerImageView);
                } else {
                    // Without a photo, asset_4 is shown tinted dark gray.
                    headerImageView.setImageResource(R.drawable.asset_4);
                    headerImageView.setColorFilter(ContextCompat
                            .getColor(context,
                                    R.color.caldroid_darker_gray));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the header keeps whatever image it already had, and the queue is
                // still stopped.
                Log.i("EC2", "fail to update user info");
                queue.stop();
            }
        });

        queue.add(jsonArrayRequest);
    }

    /**
     * Builds a PUT to approveLeave whose path holds the encrypted, URL-encoded subscriber, company
     * and user ids, then the plain application value and the current user's id, joined by '&'.
     */
    public void approve(View view) {
        Log.i("EC2", "LeaveTab3DetailsActivity.approve();");

        // Example: ids S, C and U, application 12 and current user 7 give
        // approveLeave/E(S)&E(C)&E(U)&12&7, where E means encrypt then URL-encode; the task
        // appends ?lang= later.
        String subscriberId = this.item.getSubscriber();
        String companyId = this.item.getCompany();
        String userId = this.item.getUser();
        String application = this.item.getApplication();
        // approveLeave api
        String api = "https://api.staffhub.example:8888/approveLeave/" +
                URLEncoder.encode(EncryptUtil.encrypt(subscriberId)) + "&" +
                URLEncoder.encode(EncryptUtil.encrypt(companyId)) + "&" +
                URLEncoder.encode(EncryptUtil.encrypt(userId)) + "&" +
                application + "&" +
                MyUtils.getUserUserId(this);
        // request method PUT
        String method = "PUT";
        // HttpsURLConnection parameters (Approve remarks)
        Map<String, Object> parameters = new HashMap<String, Object>(1);
        // The map has a single entry, so the body is just approverRemark=<encoded remark>; an
        // empty box sends approverRemark= with no value.
        parameters.put("approverRemark", this.remarkEditText.getText()
                .toString());

        String language = MyUtils.getLanguage(this);
        String message = this.item.getDescription()
                + MyUtils.getString(this, "approved", "", language);
        // Only for eng is a space inserted: description "Annual Leave" and word "Approved" give
        // "Annual Leave Approved", while other languages join the two directly.
        if ("eng".equals(language))
            message = this.item.getDescription()
                    + " "
                    + MyUtils.getString(this, "approved", "", language);

        // HTTPS Connection
        new LeaveTab3DetailsActivityTask(this, api, method, parameters, subscriberId, userId, message).execute();
    }

    /**
     * Follows the same flow as approve, but the PUT goes to rejectLeave and the path ends with the
     * application value.
     */
    public void reject(View view) {
        Log.i("EC2", "LeaveTab3DetailsActivity.reject();");

        String subscriberId = this.item.getSubscriber();
        String companyId = this.item.getCompany();
        String userId = this.item.getUser();
        String application = this.item.getApplication();
        // rejectLeave api
        String api = "https://api.staffhub.example:8888/rejectLeave/" +
                URLEncoder.encode(EncryptUtil.encrypt(subscriberId)) + "&" +
                URLEncoder.encode(EncryptUtil.encrypt(companyId)) + "&" +
                URLEncoder.encode(EncryptUtil.encrypt(userId)) + "&" +
                application;
        // request method PUT
        String method = "PUT";
        // HttpsURLConnection parameters (Reject remarks)
        Map<String, Object> parameters = new HashMap<String, Object>(1);
        parameters.put("approverRemark", this.remarkEditText.getText()
                .toString());

        String language = MyUtils.getLanguage(this);
        String message = this.item.getDescription()
                + MyUtils.getString(this, "rejected", "", language);
        // As in approve, only eng puts a space before the localized word.
        if ("eng".equals(language))
            message = this.item.getDescription()
                    + " "
                    + MyUtils.getString(this, "rejected", "", language);

        // HTTPS Connection
        new LeaveTab3DetailsActivityTask(this, api, method, parameters, subscriberId, userId, message).execute();
    }

    /**
     * Opens DownlooadShareActivity with a DownloadShareItem made of an empty first value and the
     * attachment URL, passed as JSON text under my_application_download_share; any exception is
     * only printed.
     */
    public void downloadAttachment(View view) {
        try {
            Intent intent = new Intent(this, DownlooadShareActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString(
                    "my_application_download_share",
                    new DownloadShareItem("",
                            this.item.getAttachURL()).toJSONObject()
                            .toString());
            intent.putExtras(bundle);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ============================================================================================
    // LeaveTab3DetailsActivityTask class
    // ============================================================================================
    private class LeaveTab3DetailsActivityTask extends AsyncTask<Void, Integer, Boolean> {
        /**
         * Set only inside doInBackground, and true only when the server answers HTTP 200; an
         * exception before that leaves it false. onPostExecute decides on this field rather than
         * on the returned value.
         */
        private boolean success;
        /**
         * Used as the dialog's context; the window and progress bar are reached through the outer
         * activity instead.
         */
        private Activity activity;
        private String api;
        private String method;
        private Map<String, Object> parameters;
        private String subscriberId;
        private String userId;
        private String message;
        /**
         * Read once at construction; it is appended as ?lang= to the address and used to pick the
         * error text.
         */
        private String selectedLanguage;

        public LeaveTab3DetailsActivityTask(Activity activity, String api, String method, Map<String, Object> parameters, String subscriberId, String userId, String message) {
            this.activity = activity;
            this.api = api;
            this.method = method;
            this.parameters = parameters;
            this.subscriberId = subscriberId;
            this.userId = userId;
            this.message = message;
            this.selectedLanguage = MyUtils.getLanguage(activity);
        }

        @Override
        public void onPreExecute() {
            Log.i("EC2", "LeaveTab3DetailsActivityTask - onPreExecute");
            // The progress bar shows and the window stops taking touches, so the buttons cannot be
            // pressed again while the request runs; onPostExecute undoes both.
            LeaveTab3DetailsActivity.this.progressBar.setVisibility(View.VISIBLE); // 顯示Loading圖示
            LeaveTab3DetailsActivity.this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE); // 不能接受輸入事件
        }

        @Override
        public Boolean doInBackground(Void... params) {
            Log.i("EC2", "LeaveTab3DetailsActivityTask - doInBackground");
            HttpsURLConnection con = null;
            try {
                // Builds key=value pairs joined by '&' and skips any pair whose encoding throws;
                // for example, {approverRemark: "ok & fine"} gives approverRemark=ok+%26+fine.
                StringBuffer requestParams = new StringBuffer();
                Iterator<String> it = this.parameters.keySet().iterator();
                while (it.hasNext()) {
                    String key = it.next();
                    try {
                        // values are form-encoded so that '&', '=' and non-ASCII text survive
                        String value = URLEncoder.encode(String.valueOf(this.parameters.get(key)), "UTF-8");
                        if (requestParams.toString().length() > 0)
                            requestParams.append("&" + key + "=" + value);
                        else
                            requestParams.append(key + "=" + value);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The lang query follows the whole path, so for an eng user the address ends in
                // ...&7?lang=eng.
                URL url = new URL(this.api + "?lang=" + this.selectedLanguage);
                Log.i("EC2", this.api + "?lang=" + this.selectedLanguage);
                con = (HttpsURLConnection) url.openConnection();
                con.setRequestMethod(this.method);
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded"); // Post參數是URL格式
                // Content-Length is the byte count of the body string; URL-encoding leaves only
                // ASCII characters, so it matches what writeBytes sends.
                con.setRequestProperty("Content-Length", "" + Integer.toString(requestParams.toString().getBytes().length));
                con.setRequestProperty("Content-Language", "en-US");
                con.setUseCaches(false);
                con.setDoInput(true);
                con.setDoOutput(true);

                // send request
                DataOutputStream wr = new DataOutputStream(con.getOutputStream());
                // writeBytes keeps only the low byte of each char, which loses nothing here
                // because the encoded body is pure ASCII.
                wr.writeBytes(requestParams.toString());
                wr.flush();
                wr.close();

                this.success = false;
                Log.i("EC2", "connection.getResponseCode()=" + con.getResponseCode());
                // Only 200 counts as success; any other status, 204 included, takes the error
                // path.
                if (HttpURLConnection.HTTP_OK == con.getResponseCode()) {
                    this.success = true;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // disconnect runs on success, on failure and after an exception alike.
                if (con != null) {
                    con.disconnect();
                }
            }

            // The returned Boolean is always true; the outcome travels in success.
            return true;
        }

        @Override
        public void onProgressUpdate(Integer... values) {

        }

        @Override
        public void onPostExecute(Boolean result) {
            // onPreExecute is undone first, so the screen is usable again whether or not the call
            // worked.
            LeaveTab3DetailsActivity.this.progressBar.setVisibility(View.GONE);
            LeaveTab3DetailsActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE); // 開啟接受輸入事件
            if (this.success) {
                // On success, the dialog's OK button closes this screen.
                final AlertDialog.Builder alterDialog = new AlertDialog.Builder(this.activity);
                alterDialog.setMessage(this.message);
                alterDialog.setPositiveButton(
                        MyUtils.getString(LeaveTab3DetailsActivity.this, "ok1", "", MyUtils.getLanguage(LeaveTab3DetailsActivity.this)),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog, int which) {
                                LeaveTab3DetailsActivity.this.finish();
                            }
                        });
                alterDialog.create().show();
            } else {
                // On failure the screen stays open with the remark unchanged, so the approver can
                // press a button again.
                LeaveTab3DetailsActivity.this.showMessage(MyUtils.getString(this.activity, "error", "", this.selectedLanguage));
            }
        }
    }
}
