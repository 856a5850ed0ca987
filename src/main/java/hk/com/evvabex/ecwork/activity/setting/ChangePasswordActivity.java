/*
 * Lets a signed-in user change their password. onCreate labels the form in the stored language,
 * and the confirm button runs confirmButtonOnClick, which checks the three fields against each
 * other and against the password held locally. When every check passes, it builds a PUT URL from
 * the encrypted subscriber, company and user ids and hands that URL and the new password to an
 * AsyncTask. The task shows the progress bar and blocks touches on the UI thread, then sends the
 * form body on a background thread. On HTTP 200 it rewrites the stored password, and back on the
 * UI thread it shows either a success dialog that closes the screen or an error message.
 */
package hk.com.evvabex.ecwork.activity.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.base.BaseActivity;
import hk.com.evvabex.ecwork.utils.EncryptUtil;
import hk.com.evvabex.ecwork.utils.MyUtils;

import java.io.DataOutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;

public class ChangePasswordActivity extends BaseActivity {

    /**
     * Shown and hidden by the inner task around the request, which reaches it through the
     * enclosing activity.
     */
    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        getWindow().setBackgroundDrawableResource(R.mipmap.main_background);

        String selectedLanguage = MyUtils.getLanguage(this);

        configToolBar(MyUtils.getString(this, "changePassword", "", selectedLanguage));

        Button buttonConfirm = (Button) findViewById(R.id.tab_details_button);
        buttonConfirm.setText(MyUtils.getString(this, "ok1", "", selectedLanguage));
        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmButtonOnClick(v);
            }
        });
        buttonConfirm.setVisibility(View.VISIBLE);

        TextView oldPassword = findViewById(R.id.change_password_old_text_view);
        oldPassword.setText(MyUtils.getString(this, "pleaseInputOldPassword", "", selectedLanguage));

        TextView newPassword = findViewById(R.id.change_password_new_text_view);
        newPassword.setText(MyUtils.getString(this, "pleaseInputNewPassword", "", selectedLanguage));

        TextView tip = findViewById(R.id.change_password_new_trip_text_view);
        tip.setText(MyUtils.getString(this, "passwordMustBeAtLeast8CharactersInLength", "", selectedLanguage));

        TextView reEnterPassword = findViewById(R.id.change_password_confirm_text_view);
        reEnterPassword.setText(MyUtils.getString(this, "reenterNewPassword", "", selectedLanguage));

        progressBar = (ProgressBar) findViewById(R.id.progress_loading_bar);
    }

    /**
     * Runs the checks in order and keeps only the first message, because each later check also
     * needs errorMessage to still be blank. For example, a blank new password with a mismatched
     * confirmation reports only the blank-field message. Nothing is sent while a message is set.
     */
    public void confirmButtonOnClick(View view) {
        Log.i("EC2", "ChangePasswordActivity.confirmButtonOnClick()");

        String selectedLanguage = MyUtils.getLanguage(this);
        String errorMessage = null;

        //Check for old password field is empty
        EditText oldPassword = (EditText) findViewById(R.id.change_password_old_edit_view);
        if (StringUtils.isBlank(oldPassword.getText()) && StringUtils.isBlank(errorMessage)) {
            errorMessage = MyUtils.getString(this, "pleaseInputOldPassword", "", selectedLanguage);
        } else if (!MyUtils.getUserPassword(this).equals(oldPassword.getText().toString())) {
            errorMessage = MyUtils.getString(this, "wrongOldPassword", "", selectedLanguage);
        }

        //Check for new password field is empty
        EditText newPassword = (EditText) findViewById(R.id.change_password_new_edit_view);
        if (StringUtils.isBlank(newPassword.getText()) && StringUtils.isBlank(errorMessage)) {
            errorMessage = MyUtils.getString(this, "pleaseInputNewPassword", "", selectedLanguage);
        }

        //Check for reEnter new password field is empty
        EditText confirmPassword = (EditText) findViewById(R.id.change_password_confirm_edit_view);
        if (StringUtils.isBlank(confirmPassword.getText()) && StringUtils.isBlank(errorMessage)) {
            errorMessage = MyUtils.getString(this, "reenterNewPassword", "", selectedLanguage);
        }

        //Check for new password is consistent with the reEnter new password
        if (!newPassword.getText().toString().equals(confirmPassword.getText().toString()) && StringUtils.isBlank(errorMessage)) {
            errorMessage = MyUtils.getString(this, "newPasswordNotConsistent", "", selectedLanguage);
        } else if (newPassword.getText().toString().length() < 8 && StringUtils.isBlank(errorMessage)) {
            errorMessage = MyUtils.getString(this, "passwordMustBeAtLeast8CharactersInLength", "", selectedLanguage);
        } else if (newPassword.getText().toString().equals(MyUtils.getUserPassword(this)) && StringUtils.isBlank(errorMessage)) {
            errorMessage = MyUtils.getString(this, "newPasswordCannotBeSameAsOld", "", selectedLanguage);
        }

        if (StringUtils.isNotBlank(errorMessage)) {
            showMessage(errorMessage);
        } else {
            //Call change password API
            String subscriberId = MyUtils.getUserSubscriberId(this);
            String companyId = MyUtils.getUserCompanyId(this);
            String userId = MyUtils.getUserUserId(this);

            // The three ids are each encrypted and URL-encoded, then joined with '&' inside the
            // path rather than sent as query parameters. The task appends the language query
            // string later.
            String api = "https://www.hrportal.example:8888/changePassword/"
                    + URLEncoder.encode(EncryptUtil.encrypt(subscriberId)) +
                    "&" + URLEncoder.encode(EncryptUtil.encrypt(companyId)) +
                    "&" + URLEncoder.encode(EncryptUtil.encrypt(userId));

            Map parameters = new HashMap<>();
            // The value stored is the field's Editable, not a String. The task converts it with
            // String.valueOf both for the request body and for the stored copy.
            parameters.put("password", newPassword.getText());

            // Runs once per passing validation. execute calls onPreExecute right away on this
            // thread, which makes the window untouchable, so the button cannot start a second task
            // while this one runs.
            ChangePasswordActivityTask task = new ChangePasswordActivityTask(this, api, "PUT", parameters, subscriberId, userId);
            task.execute();
        }
    }

    // *** Below is the HTTPS calling model ***
    private class ChangePasswordActivityTask extends AsyncTask<Void, Integer, Boolean> {

        private Activity activity;
        private String api;
        private String method;
        private Map<String, Object> parameters;
        /**
         * Written only in doInBackground and read in onPostExecute. AsyncTask makes the background
         * write visible to the UI thread, and this flag, not the returned Boolean, decides which
         * message is shown.
         */
        private boolean success;
        private String subscriberId;
        private String userId;
        private String selectedLanguage;

        /**
         * The language is read once here on the UI thread, so the request and the result messages
         * use the language in effect when the button was pressed.
         */
        public ChangePasswordActivityTask(Activity activity,
                                          String api,
                                          String method,
                                          Map<String, Object> parameters,
                                          String subscriberId,
                                          String userId) {
            this.activity = activity;
            this.api = api;
            this.method = method;
            this.parameters = parameters;

            this.subscriberId = subscriberId;
            this.userId = userId;

            this.selectedLanguage = MyUtils.getLanguage(activity);
        }

        @Override
        public void onPreExecute() {
            Log.i("EC2", "RenewPasswordActivityTask - onPreExecute");

            progressBar.setVisibility(View.VISIBLE);

            // disable user interaction
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }

        /**
         * Runs off the UI thread. It builds an application/x-www-form-urlencoded body from the
         * parameters map, sends it with the given method, and treats status 200 as the only
         * success. Any exception is printed, and success is left false unless it was already set.
         */
        @Override
        public Boolean doInBackground(Void... params) {
            Log.i("EC2", "RenewPasswordActivityTask - doInBackground");

            HttpsURLConnection connection = null;

            try {
                StringBuffer buffer = new StringBuffer();
                Iterator it = parameters.keySet().iterator();
                while (it.hasNext()) {
                    Object key = it.next();
                    try {
                        // Pairs after the first get a leading '&'. With the single password entry
                        // the body is just 'password=...'; for example, the password 'abc def!' is
                        // sent as 'password=abc+def%21'.
                        if (buffer.toString().length() > 0) {
                            buffer.append("&" + key + "=" + URLEncoder.encode(String.valueOf(parameters.get(key)), "UTF-8"));
                        } else {
                            buffer.append(key + "=" + URLEncoder.encode(String.valueOf(parameters.get(key)), "UTF-8"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                URL url = new URL(api + "?lang=" + this.selectedLanguage);
                Log.i("EC2", api + "?lang=" + this.selectedLanguage);
                connection = (HttpsURLConnection) url.openConnection();

                connection.setRequestMethod(method);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // Content-Length counts the bytes of the body. After URL encoding the body is
                // ASCII, so its byte and character counts match, and writeBytes, which writes one
                // byte per char, sends exactly that many.
                connection.setRequestProperty("Content-Length", "" + Integer.toString(buffer.toString().getBytes().length));


                connection.setRequestProperty("Content-Language", "en-US");

                connection.setUseCaches(false);
                connection.setDoInput(true);
                connection.setDoOutput(true);

                //Send request
                DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                wr.writeBytes(buffer.toString());
                wr.flush();
                wr.close();

                // Reset before the status is read, so a connection that throws before returning a
                // status counts as failure.
                success = false;

                //Get Response
                Log.i("EC2", "connection.getResponseCode()=" + connection.getResponseCode());
                // Any other status, including other 2xx codes such as 204, counts as failure and
                // leaves the stored password unchanged.
                if (200 == connection.getResponseCode()) {
                    success = true;
                    // The stored user info takes the new password, which the next change checks.
                    SharedPreferences settings = getSharedPreferences("my_application", MODE_PRIVATE);
                    JSONArray users = MyUtils.getJSONArray(EncryptUtil.decrypt(EncryptUtil.decrypt(settings.getString("my_application_user_info", null))));
                    // With more than one user entry, the entry at the stored selected-company
                    // index gets the new password; with a single entry, index 0 is used. For
                    // example, with three entries and selected company 2, the third entry is
                    // updated.
                    users.getJSONObject(users.length() > 1 ? settings.getInt("my_application_selected_company", 0) : 0).put("password", String.valueOf(parameters.get("password")));
                    // Encrypted twice to match the two decrypt calls above, so the next read done
                    // the same way gets the JSON back.
                    settings.edit().putString("my_application_user_info", EncryptUtil.encrypt(EncryptUtil.encrypt(users.toString()))).commit();
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    // Runs on every path, including after an exception, so the connection is
                    // always released.
                    connection.disconnect();
                }

            }

            // The result is always true; onPostExecute ignores it and checks the success field
            // instead.
            return true;
        }

        @Override
        public void onPostExecute(Boolean result) {
            // The progress bar and the touch block are undone before either outcome, so a failed
            // request leaves the form usable for another try.
            progressBar.setVisibility(View.GONE);

            // enable user interaction
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

            if (this.success) {
                String message = MyUtils.getString(this.activity, "changePassword", "", selectedLanguage) +
                        MyUtils.getString(this.activity, "successfully", "", selectedLanguage);

                // For 'eng' the two labels are joined with a space; for other languages they are
                // concatenated directly.
                if ("eng".equals(selectedLanguage)) {
                    message = MyUtils.getString(this.activity, "changePassword", "",
                            selectedLanguage) + " " + MyUtils.getString(this.activity,
                            "successfully", "", selectedLanguage);
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
                builder.setMessage(message);
                builder.setPositiveButton(MyUtils.getString(ChangePasswordActivity.this, "ok1", "",
                        MyUtils.getLanguage(ChangePasswordActivity.this)),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Closing the screen only after the user acknowledges the dialog
                                // keeps the success message visible until then.
                                finish();
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
            } else {
                showMessage(MyUtils.getString(this.activity, "error", "", this.selectedLanguage));
            }
        }

        @Override
        public void onProgressUpdate(Integer... values) {
            //No Action
        }

    }
    // *** Above is the HTTPS calling model ***
}
