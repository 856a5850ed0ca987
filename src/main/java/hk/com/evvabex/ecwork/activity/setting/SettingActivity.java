/*
 * Lets the signed-in user toggle the notification and fingerprint settings, open the
 * change-password and delete-account screens, and see the app version. Every switch change calls
 * update(), which builds an endpoint from the encrypted, URL-encoded subscriber, company and user
 * IDs and runs SettingActivityTask with the current flags and language. The task blocks touches
 * and shows the progress bar, then sends the settings as a form-encoded PUT. On HTTP 200 it
 * fetches the user record again and stores it, encrypted twice, in private preferences. Afterwards
 * it restores input and either applies the language as the locale or shows a localized error.
 */
package hk.com.evvabex.ecwork.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.base.BaseActivity;
import hk.com.evvabex.ecwork.utils.EncryptUtil;
import hk.com.evvabex.ecwork.utils.LocaleManager;
import hk.com.evvabex.ecwork.utils.MyUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class SettingActivity extends BaseActivity {
    private ProgressBar progressBar;

    /**
     * Sent with every update and applied as the locale after a successful one, but only when
     * non-null; onCreate does not set it.
     */
    private String language;
    /**
     * Decides the result that onBackPressed returns: RESULT_OK when true, otherwise
     * RESULT_CANCELED.
     */
    private boolean updateLanguage;
    /**
     * Current switch states. Both are sent together on each update, so toggling one switch also
     * resends the other's value.
     */
    private boolean isNotification;
    private boolean isFingPrint;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        progressBar = findViewById(R.id.progress_loading_bar);
        String selectedLanguage = MyUtils.getLanguage(this);
        // The toolbar action closes the screen with finish() alone, so no result is set and the
        // caller receives RESULT_CANCELED whatever updateLanguage holds, unlike the back path
        // through onBackPressed.
        configToolBar(MyUtils.getString(this, "setting", "", selectedLanguage),
                MyUtils.getString(this, "ok1", "", selectedLanguage),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        isNotification = MyUtils.isUserNotification(this);
        isFingPrint = MyUtils.isUserFingerprint(this);
        SwitchCompat settingNotificationSwitchCompat = findViewById(R.id.setting_notification_switch);
        settingNotificationSwitchCompat.setText(MyUtils.getString(this, "notification", "", selectedLanguage));
        // The stored state is applied before the listener is attached, so opening the screen does
        // not send an update request.
        settingNotificationSwitchCompat.setChecked(isNotification);
        settingNotificationSwitchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isNotification = isChecked;
                update();
            }
        });
        SwitchCompat settingFingPrintSwitchCompat = findViewById(R.id.setting_fingerprint_switch);
        settingFingPrintSwitchCompat.setText(MyUtils.getString(this, "fingerprint", "", selectedLanguage));
        settingFingPrintSwitchCompat.setChecked(MyUtils.isUserFingerprint(this));

        // On devices without fingerprint support, the switch still shows the stored value but
        // cannot be toggled.
        if (MyUtils.DeviceIsSupportFingerprint(this)) {
            settingFingPrintSwitchCompat.setEnabled(true);
        }
        else {
            settingFingPrintSwitchCompat.setEnabled(false);
            settingFingPrintSwitchCompat.setClickable(false);
        }

        settingFingPrintSwitchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.i("EC2", "settingFingPrintSwitchCompat=" + isChecked);
                isFingPrint = isChecked;
                update();
            }
        });

        TextView settingPasswordTextView = findViewById(R.id.setting_password_title);
        settingPasswordTextView.setText(MyUtils.getString(this, "changePassword", "", selectedLanguage));
        Button changeButton = findViewById(R.id.setting_password_button);
        changeButton.setText(MyUtils.getString(this, "change", "", selectedLanguage));
        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, ChangePasswordActivity.class);
                startActivity(intent);
            }
        });

        TextView deleteAccountTitleTextView = findViewById(R.id.delete_account_title);
        deleteAccountTitleTextView.setText(MyUtils.getString(this, "deleteAccount", "", selectedLanguage));
        Button nextButton = findViewById(R.id.delete_account_button);
        nextButton.setText(MyUtils.getString(this, "next", "", selectedLanguage));
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, DeleteAccountActivity.class);
                startActivity(intent);
            }
        });

        TextView appVersionTextView = findViewById(R.id.setting_version);
        try {
            // Shows, for example, "v1.2(5)" for versionName 1.2 and versionCode 5. If the package
            // lookup throws, the trace is printed and the view keeps its layout text.
            appVersionTextView.setText("v" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName
                    + "(" + getPackageManager().getPackageInfo(getPackageName(), 0).versionCode + ")");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up arrow goes through onBackPressed, so it returns the same result code
            // as the hardware back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Log.i("EC2", "updateLanguage=[" + updateLanguage + "]");
        setResult(updateLanguage ?    Activity.RESULT_OK : Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * Called from both switch listeners. Each call starts a new task with a snapshot of the flags
     * and language taken at that moment.
     */
    public void update() {
        String subscriberID = MyUtils.getUserSubscriberId(SettingActivity.this);
        String companyID = MyUtils.getUserCompanyId(SettingActivity.this);
        String userID = MyUtils.getUserUserId(SettingActivity.this);

        // The three IDs are each encrypted, then URL-encoded, and joined by '&' in the path. The
        // task later appends the lang query parameter.
        String api = "https://www.settings-host.example:8888/updateSetting/" +
                URLEncoder.encode(EncryptUtil.encrypt(subscriberID)) + "&" +
                URLEncoder.encode(EncryptUtil.encrypt(companyID)) + "&" +
                URLEncoder.encode(EncryptUtil.encrypt(userID));

        Map<String, Object> body = new HashMap<>();
        body.put("notification", isNotification);
        body.put("fingerprint", isFingPrint);
        body.put("language", language);

        SettingActivity.SettingActivityTask settingActivityTask =
                new SettingActivity.SettingActivityTask(this, api, "PUT", body,
                        subscriberID, userID, companyID);
        settingActivityTask.execute();
    }

    /**
     * Runs the settings request off the UI thread. It touches the outer activity's progressBar,
     * window and language only in onPreExecute and onPostExecute, which run on the UI thread.
     */
    private class SettingActivityTask extends AsyncTask<Void, Integer, Boolean> {
        private Activity activity;
        private String api;
        private String method;
        private Map<String, Object> parameters;
        private String subscriberId, userId, companyID;
        private String selectedLanguage;
        /**
         * Set in doInBackground and read in onPostExecute. It carries the real outcome, because
         * doInBackground returns true in every case.
         */
        private boolean success;

        public SettingActivityTask(
                Activity activity,
                String api,
                String method,
                Map<String, Object> parameters,
                String subscriberId,
                String userId,
                String companyID) {
            this.activity = activity;
            this.api = api;
            this.method = method;
            this.parameters = parameters;
            this.subscriberId = subscriberId;
            this.userId = userId;
            this.companyID = companyID;

            // Read once here, on the UI thread, and used for both request URLs and for the error
            // text.
            selectedLanguage = MyUtils.getLanguage(activity);
        }

        @Override
        public void onPreExecute() {
            Log.i("EC2", "SettingActivityTask - onPreExecute");
            progressBar.setVisibility(View.VISIBLE);
            // Blocks touches on the whole window until onPostExecute clears the flag, so the
            // switches cannot be toggled while a request runs.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }

        @Override
        public Boolean doInBackground(Void... params) {
            Log.i("EC2", "SettingActivityTask - doInBackground");
            HttpsURLConnection conn = null;
            try {
                StringBuffer data = new StringBuffer();
                // Builds key=value pairs joined by '&'. For example, it gives
                // notification=true&fingerprint=false&language=null when language is null. HashMap
                // gives no fixed key order.
                for (String key : parameters.keySet()) {
                    // a parameter that fails to append is skipped
                    try {
                        if (data.toString().length() > 0) {
                            data.append("&" + key + "=" + parameters.get(key));
                        } else {
                            data.append(key + "=" + parameters.get(key));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                URL u = new URL(api + "?lang=" + selectedLanguage);
                Log.i("EC2", api + "?lang=" + selectedLanguage);
                conn = (HttpsURLConnection) u.openConnection();
                conn.setRequestMethod(method);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // Declares the byte length of the body that writeBytes sends below.
                conn.setRequestProperty("Content-Length", "" + Integer.toString(data.toString().getBytes().length));
                conn.setRequestProperty("Content-Language", "en-US");

                conn.setUseCaches(false);
                conn.setDoInput(true);
                conn.setDoOutput(true);

                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                wr.writeBytes(data.toString());
                wr.flush();
                wr.close();
                // Reset before the status check, so a non-200 response leaves success false and
                // onPostExecute shows the error message.
                success = false;
                Log.i("EC2", "connection.getResponseCode()=" + conn.getResponseCode());
                // Only HTTP 200 counts as success. The PUT response body is opened and closed
                // without being read.
                if (HttpsURLConnection.HTTP_OK == conn.getResponseCode()) {
                    InputStream is = new BufferedInputStream(conn.getInputStream());
                    success = true;
                    is.close();
                    conn.disconnect();
                }
                // The reload runs only after a successful PUT. Its own failure does not change
                // success, so the screen still reports success if this fetch fails.
                if (success) {
                    // reload the user info and cache it in the preferences
                    u = new URL(
                            "https://www.settings-host.example:8888/and/user/" +
                                    URLEncoder.encode(EncryptUtil.encrypt(subscriberId)) + "/" +
                                    URLEncoder.encode(EncryptUtil.encrypt(userId)) + "/" +
                                    URLEncoder.encode(EncryptUtil.encrypt(companyID)) + "/" + "?lang=" + selectedLanguage);
                    // No request method is set, so this connection uses the default GET. Because
                    // conn now refers to this second connection, the finally block disconnects it.
                    conn = (HttpsURLConnection) u.openConnection();
                    int status = conn.getResponseCode();
                    if (HttpsURLConnection.HTTP_OK == status) {
                        InputStream is = new BufferedInputStream(conn.getInputStream());
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));
                        StringBuilder sb = new StringBuilder();
                        String line;
                        // Lines are rejoined with '\n' after each one, so the cached text always
                        // ends in a newline.
                        while ((line = bufferedReader.readLine()) != null) {
                            sb.append(line).append('\n');
                        }
                        SharedPreferences.Editor editor =
                                SettingActivity.this.getSharedPreferences("my_application", MODE_PRIVATE).edit();
                        // The joined response is encrypted twice before storing, so any reader
                        // must undo both layers.
                        editor.putString("my_application_user_info", EncryptUtil.encrypt(EncryptUtil.encrypt(sb.toString())));
                        // commit() writes synchronously, which does not block the UI because this
                        // runs on the background thread.
                        editor.commit();
                    }
                }
            } catch (Exception ex) {
                // Any exception is only printed. success stays false if it was thrown before the
                // 200 check, and stays true if it was thrown during the reload.
                ex.printStackTrace();
            } finally {
                if (null != conn) {
                    conn.disconnect();
                }
            }
            return true;
        }

        @Override
        public void onProgressUpdate(Integer... values) {
        }

        @Override
        public void onPostExecute(Boolean result) {
            progressBar.setVisibility(View.GONE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            // The language is applied only when the PUT succeeded and a language is set. Otherwise
            // a localized error is shown, which includes the case where the request threw.
            if(success) {
                if(null != language) {
                    LocaleManager.setLocale(SettingActivity.this, language);
                }
            }
            else {
                showMessage(MyUtils.getString(activity, "error", "", selectedLanguage));
            }
        }
    }
}
