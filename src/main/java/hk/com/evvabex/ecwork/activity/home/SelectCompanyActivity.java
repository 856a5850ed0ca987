/*
 * Lists the companies stored for the signed-in user, and when one is chosen saves its position,
 * sends the user's notification, fingerprint and language settings to the settings endpoint, then
 * fetches that company's user record and moves on. onCreate decrypts the stored user info twice,
 * reads it as a JSON array and shows each entry's companyName. SelectedCompany saves the chosen
 * position and calls update, which builds the request and starts SettingActivityTask. The task's
 * background step makes two HTTPS calls in order, and the second runs only after the first returns
 * 200. While the task runs, the window ignores touches, and the task shares the progress bar and
 * its success field across its callbacks.
 */
package hk.com.evvabex.ecwork.activity.home;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.activity.MainActivity;
import hk.com.evvabex.ecwork.base.BaseActivity;
import hk.com.evvabex.ecwork.utils.EncryptUtil;
import hk.com.evvabex.ecwork.utils.LocaleManager;
import hk.com.evvabex.ecwork.utils.MyUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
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

public class SelectCompanyActivity extends BaseActivity {

    /**
     * These are read again from MyUtils on each update call and sent as form fields in the PUT
     * body.
     */
    private boolean isNotification;
    private boolean isFingPrint;
    /**
     * This is set once in onCreate and sent as the language field. The task reads its own copy of
     * the current language when it is built.
     */
    private String  selectedLanguage;

    /**
     * It is shown in onPreExecute and hidden in onPostExecute, both of which run on the UI thread.
     */
    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectcompany);

        this.setActivityName("SelectCompanyActivity");
        selectedLanguage = MyUtils.getCurrentLanguage(SelectCompanyActivity.this);
        String title = MyUtils.getString(SelectCompanyActivity.this, "selectCompany", "", selectedLanguage);
        this.configToolBar(title);

        TextView textView = (TextView) this.findViewById(R.id.selectcompany_message);
        textView.setText(MyUtils.getString(SelectCompanyActivity.this, "pleaseSelectCompanyLogin", "", selectedLanguage));

        progressBar = this.findViewById(R.id.progress_loading_bar);

        // The stored user info is encrypted twice, so it is decrypted twice here, matching the
        // write in doInBackground. The list is filled only when the result is not blank; otherwise
        // the ListView gets no adapter.
        SharedPreferences shared = this.getSharedPreferences("my_application", MODE_PRIVATE);
        String tempUserInfo = shared.getString("my_application_user_info", null);
        String userInfo = EncryptUtil.decrypt(EncryptUtil.decrypt(tempUserInfo));

        if(StringUtils.isNotBlank(userInfo)) {
            // Rows are added in array order, so list position i names array element i.
            List<String> values = new ArrayList<>();

            JSONArray jsonArray = MyUtils.getJSONArray(userInfo);
            for(int i=0; i<jsonArray.length(); i++){
                JSONObject company = MyUtils.getJSONObject(jsonArray, i);
                values.add(MyUtils.getJSONString(company, "companyName"));
            }

            // The same adapter is both the data source and the item click listener.
            SelectCompanyAdapter selectCompanyAdapter = new SelectCompanyAdapter(this, R.layout.select_company_row, values);

            ListView listView = (ListView) findViewById(R.id.selectcompany_listView);
            listView.setAdapter(selectCompanyAdapter);
            listView.setOnItemClickListener(selectCompanyAdapter);

        }

    }

    /**
     * commit returns only after the write, so the chosen position is stored before update starts
     * the request.
     */
    public void SelectedCompany(int position){
        SharedPreferences shared = getSharedPreferences("my_application", MODE_PRIVATE);
        SharedPreferences.Editor editor;
        editor = shared.edit();
        editor.putInt("my_application_selected_company", position);
        editor.commit();
        update();
    }

    /**
     * Encrypts and URL-encodes each ID into the path, in subscriber, company, user order joined by
     * &, then starts the task with PUT. The ?lang= query is added later by the task.
     */
    public void update(){
        this.isNotification = MyUtils.isUserNotification(SelectCompanyActivity.this);
        this.isFingPrint = MyUtils.isUserFingerprint(SelectCompanyActivity.this);

        String subscriberID = MyUtils.getUserSubscriberId(SelectCompanyActivity.this);
        String companyID = MyUtils.getUserCompanyId(SelectCompanyActivity.this);
        String userID = MyUtils.getUserUserId(SelectCompanyActivity.this);

        String api = "https://api.company.example:8888/updateSetting/" + URLEncoder.encode(EncryptUtil.encrypt(subscriberID)) + "&" + URLEncoder.encode(EncryptUtil.encrypt(companyID)) + "&" + URLEncoder.encode(EncryptUtil.encrypt(userID));

        // Values go into the body as their string forms, for example notification=true.
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("notification", isNotification);
        parameters.put("fingerprint", isFingPrint);
        parameters.put("language", selectedLanguage);

        SettingActivityTask settingActivityTask = new SettingActivityTask(SelectCompanyActivity.this, api, "PUT", parameters, subscriberID, userID, companyID);
        settingActivityTask.execute();
    }


    /**
     * Runs the settings update and the company fetch off the UI thread. Its fields hold the
     * request inputs captured when it is built.
     */
    private class SettingActivityTask extends AsyncTask<Void, Integer, Boolean> {

        private Activity activity;
        private String api;
        private String method;
        private Map<String, Object> parameters;
        private String subscriberId;
        private String userId;
        private String companyID;
        private String selectedLanguage;

        /**
         * Carries the outcome to onPostExecute, which decides on this field rather than on the
         * value doInBackground returns.
         */
        private boolean success;

        public SettingActivityTask(Activity activity, String api, String method, Map<String, Object> parameters, String subscriberId, String userId, String companyID) {
            this.activity = activity;
            this.api = api;
            this.method = method;
            this.parameters = parameters;
            this.subscriberId = subscriberId;
            this.userId = userId;
            this.companyID = companyID;
            // The language is read again here, so both the ?lang= query and the locale set in
            // onPostExecute use the current language as of task creation.
            this.selectedLanguage = MyUtils.getCurrentLanguage(activity);
        }

        @Override
        public void onPreExecute() {
            Log.i("EC2", "SettingActivityTask - onPreExecute");
            progressBar.setVisibility(View.VISIBLE);
            // FLAG_NOT_TOUCHABLE blocks taps on the whole window until onPostExecute clears it, so
            // no second company can be picked mid-request.
            SelectCompanyActivity.this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }

        @Override
        public Boolean doInBackground(Void... params) {

            Log.i("EC2", "SettingActivityTask - doInBackground");

            HttpsURLConnection connection = null;

            BufferedInputStream inputStream = null;

            String response = null;

            try {

                // Builds a form body of key=value pairs joined by &. Pairs come in HashMap
                // iteration order, not insertion order.
                StringBuffer buffer = new StringBuffer();

                for (Iterator<String> iterator = this.parameters.keySet().iterator(); iterator.hasNext(); ) {
                    String key = iterator.next();
                    try {
                        // The & separator is added only once the buffer already holds a pair, so
                        // the body has no leading &.
                        if (buffer.toString().length() > 0) {
                            buffer.append("&" + key + "=" + this.parameters.get(key));
                        } else {
                            buffer.append(key + "=" + this.parameters.get(key));
                        }
                    }catch (Exception ex){

                        ex.printStackTrace();

                    }
                }

                URL url = new URL(api + "?lang=" + this.selectedLanguage);
                Log.i("EC2", api + "?lang=" + this.selectedLanguage);
                connection = (HttpsURLConnection) url.openConnection();
                connection.setRequestMethod(this.method);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // For ASCII text the byte count equals the number of characters that writeBytes
                // sends.
                connection.setRequestProperty("Content-Length", "" + Integer.toString(buffer.toString().getBytes().length));
                connection.setRequestProperty("Content-Language", "en-US");

                connection.setUseCaches(false);
                connection.setDoInput(true);
                // setDoOutput must be on before getOutputStream so that the PUT can carry a body.
                connection.setDoOutput(true);

                //Send request
                DataOutputStream wr = new DataOutputStream( connection.getOutputStream () );
                // writeBytes keeps only the low byte of each char, which matches the body for
                // ASCII text.
                wr.writeBytes( buffer.toString() );
                wr.flush();
                wr.close();

                // success becomes true only when the settings update returns HTTP 200. A follow-up
                // fetch that fails, or throws, resets it to false.
                this.success = false;
                Log.i("EC2", "connection.getResponseCode()=" + connection.getResponseCode());
                // getResponseCode waits for the status. Any code other than 200 leaves success
                // false and skips the fetch.
                if(HttpURLConnection.HTTP_OK == connection.getResponseCode()) {
                    inputStream = new BufferedInputStream(connection.getInputStream());
                    this.success = true;
                }

                if(success){
                    // The fetch path puts / between the encrypted IDs in subscriber, user, company
                    // order. The update path instead uses subscriber, company, user joined by &.
                    String companyApi = "https://api.company.example:8888/and/user/" + URLEncoder.encode(EncryptUtil.encrypt(subscriberId)) + "/" + URLEncoder.encode(EncryptUtil.encrypt(userId)) + "/" + URLEncoder.encode(EncryptUtil.encrypt(companyID)) + "/"  + "?lang=" + selectedLanguage;

                    // The first stream and connection are closed before the variable is reused,
                    // because finally disconnects only the last connection.
                    inputStream.close();
                    connection.disconnect();
                    connection = (HttpsURLConnection) (new URL( companyApi )).openConnection();

                    // This second request is a plain GET, and success now reflects only its
                    // status.
                    this.success = HttpURLConnection.HTTP_OK == connection.getResponseCode();
                    if(this.success) {

                        inputStream = new BufferedInputStream(connection.getInputStream());

                        // Each line gets a trailing newline; the joined text is then parsed as a
                        // JSON array.
                        BufferedReader reader = new BufferedReader ( new InputStreamReader( inputStream ) );
                        StringBuilder sb = new StringBuilder();
                        for ( String line = null; (line = reader.readLine()) != null; )
                        { sb.append ( line ).append ( '\n' ); }

                        response = sb.toString();

                        // Only the first array element is read for the leave-by-hour flag, while
                        // the whole response replaces the stored user info below.
                        JSONObject company = MyUtils.getJSONObject( MyUtils.getJSONArray( response ), 0 );
                        MyUtils.getJSONString(company, "companyName");

                        String halfLeaveInByHour = "false";
                        // getString throws JSONException when leaveTakenByHour is missing, which
                        // lands in the catch with success false. The flag becomes the string true
                        // only on an exact match.
                        if( company.getString( "leaveTakenByHour" ).equals( "true" ) ) halfLeaveInByHour = "true";

                        SharedPreferences shared = activity.getSharedPreferences("my_application", MODE_PRIVATE);
                        // The previous user info is kept so it can be written back if the company
                        // is over its limit.
                        String companies = shared.getString("my_application_user_info", null);
                        SharedPreferences.Editor editor;

                        editor = shared.edit();
                        // The response is encrypted twice to match the double decrypt in onCreate.
                        // commit finishes the write before the checks below run.
                        editor.putString("my_application_user_info", EncryptUtil.encrypt(EncryptUtil.encrypt( response ) ) );
                        editor.putString("leave_taken_by_hour_true_false_flag", halfLeaveInByHour );
                        editor.commit();

                        boolean isPasswordRenew = MyUtils.isPasswordRenew(activity);
                        boolean isCompanyOverLimit = MyUtils.isCompanyOverLimit(activity);

                        // Password renewal is checked before the company limit. Each branch either
                        // starts an activity or shows a message.
                        if(isPasswordRenew){

                            Intent intent = new Intent(activity, RenewPasswordActivity.class);
                            SelectCompanyActivity.this.startActivity(intent);

                        }else{

                            if(isCompanyOverLimit){

                                // The list stays, with every company's row, for another choice.
                                shared.edit().putString("my_application_user_info", companies).commit();
                                // showMessage works on views, so it is posted to the UI thread.
                                runOnUiThread(new Runnable() { public void run() { showMessage(MyUtils.getString(activity, "unavailableLoginForThisCompany", "", MyUtils.getCurrentLanguage(activity))); } });

                            }else{

                                // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an
                                // existing MainActivity instead of stacking a new one on top.
                                Intent intent = new Intent(activity, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                SelectCompanyActivity.this.startActivity(intent);

                            }

                        }

                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
                // Any failure in either call, including JSON errors, ends with success false and
                // the error message in onPostExecute.
                this.success = false;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }

            return true;
        }

        @Override
        public void onPostExecute(Boolean result) {
            progressBar.setVisibility(View.GONE);

            Log.d("selectedLanguage", MyUtils.getLanguage(this.activity));
            Log.d("selectedCurrentLanguage", this.selectedLanguage);

            // Touches are turned back on for both outcomes.
            SelectCompanyActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

            if(success){

                if(this.selectedLanguage != null) {
                    // On success the locale is applied from the language the task captured when it
                    // was built.
                    LocaleManager.setLocale(SelectCompanyActivity.this, this.selectedLanguage);
                }

            }else{

                String message = MyUtils.getString(this.activity, "error", "", this.selectedLanguage);
                showMessage(message);

            }

        }

        @Override
        public void onProgressUpdate(Integer... values) {}

    };

}
