/*
 * Drives the login screen. On create it marks the user as logged out and fills the localized
 * labels. On every resume it fetches subscriber settings and then either forces an app update or
 * re-enables input, starting fingerprint login through startFingerPrint when it is enabled. The
 * login button validates the fields, and LoginActivityTask then posts the form off the UI thread
 * and hands the returned JSON array to successLogin, which saves it to shared preferences and
 * chooses the next screen. Both network paths share one progress bar, and the Volley queue lasts
 * from the first resume until onDestroy stops it.
 */
package hk.com.evvabex.ecwork.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;

import hk.com.evvabex.ecwork.Constance;
import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.activity.home.RenewPasswordActivity;
import hk.com.evvabex.ecwork.activity.home.SelectCompanyActivity;
import hk.com.evvabex.ecwork.base.BaseActivity;
import hk.com.evvabex.ecwork.utils.EncryptUtil;
import hk.com.evvabex.ecwork.utils.MyUtils;
import hk.com.evvabex.ecwork.utils.SSLCertUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;

public abstract class LoginBaseActivity extends BaseActivity {
    /**
     * Shown and hidden both by the subscriber request and by the login task, so whichever path
     * finishes last decides its visibility.
     */
    protected ProgressBar progressBar;
    /**
     * Created lazily by getSubscriberInfo and reused across resumes; onDestroy stops it and clears
     * the reference.
     */
    private RequestQueue requestQueue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        progressBar = (ProgressBar) findViewById(R.id.progress_loading_bar);

        SharedPreferences sp = getSharedPreferences("my_application", MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();

        // Mark user as logged out
        ed.putBoolean("my_application_user_login", false);
        // commit writes synchronously, so the logged-out flag is stored before any later read;
        // Constance.IS_LOGIN keeps the same state in memory.
        ed.commit();
        Constance.IS_LOGIN = false;

        // Fill userUserId cached if exist
        String default_phone_number = MyUtils.getUserUserId(this);
        // A null or blank cached id becomes "", so the phone field never receives null.
        default_phone_number = StringUtils.defaultIfBlank(default_phone_number, "");

        String selectedLanguage = MyUtils.getLanguage(this);
        ((TextView) findViewById(R.id.login_title)).setText(MyUtils.getString(this, "appName", "", selectedLanguage));
        ((TextView) findViewById(R.id.login_phone_number_text_view)).setText(MyUtils.getString(this, "phoneNumber", "", selectedLanguage));
        ((EditText) findViewById(R.id.login_phone_edit)).setText(default_phone_number);
        ((TextView) findViewById(R.id.login_password_text_view)).setText(MyUtils.getString(this, "password", "", selectedLanguage));
        ((Button) findViewById(R.id.login_button)).setText(MyUtils.getString(this, "login", "", selectedLanguage));

        Button registerButton = (Button) findViewById(R.id.register_button);
        registerButton.setPaintFlags(registerButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        registerButton.setText(MyUtils.getString(this, "register", "", selectedLanguage));

        Button forgotPasswordButton = (Button) findViewById(R.id.forget_password_button);
        forgotPasswordButton.setPaintFlags(registerButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        forgotPasswordButton.setText(MyUtils.getString(this, "changePassword", "", selectedLanguage));

        Button userAgreementButton = (Button) findViewById(R.id.user_agreement_button);
        userAgreementButton.setText(MyUtils.getString(this, "usersTermsAndConditions", "", selectedLanguage));

        TextView build_version = (TextView) findViewById(R.id.setting_version);
        try {
            // The label reads "v" followed by the installed versionName; if the lookup throws, the
            // stack trace is printed and the layout's own text stays.
            build_version.setText("v" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from another screen fetches subscriber info again and
        // repeats the version check.
        getSubscriberInfo(progressBar);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        makeActivityLog("1001");
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (requestQueue != null) {
            requestQueue.stop();
            // Clearing the reference means a later getSubscriberInfo call would build a fresh
            // queue instead of reusing the stopped one.
            requestQueue = null;
        }
        super.onDestroy();
    }

    public void loginButtonOnClick(View view) {
        Log.i("EC2", "LoginActivity.loginButtonAction()");

        String errorMsg = null;
        String selectedLanguage = MyUtils.getLanguage(this);
        EditText passwordEditText = (EditText) findViewById(R.id.login_password_edit);
        // The password is checked first.
        if(StringUtils.isBlank(passwordEditText.getText())) {
            errorMsg = "eng".equals(selectedLanguage)
                    ? MyUtils.getString(this, "pleaseEnter", "", selectedLanguage) + " " + MyUtils.getString(this, "password", "", selectedLanguage)
                    : MyUtils.getString(this, "pleaseEnter", "", selectedLanguage) + MyUtils.getString(this, "password", "", selectedLanguage);
        }
        EditText userIdEditText = (EditText) findViewById(R.id.login_phone_edit);
        // The phone check runs after the password check and overwrites errorMsg, so if both fields
        // are blank only the phone-number prompt appears. English joins the two strings with a
        // space; other languages join them directly.
        if(StringUtils.isBlank(userIdEditText.getText())) {
            errorMsg = "eng".equals(selectedLanguage)
                    ? MyUtils.getString(this, "pleaseEnter", "", selectedLanguage) + " " + MyUtils.getString(this, "phoneNumber", "", selectedLanguage)
                    : MyUtils.getString(this, "pleaseEnter", "", selectedLanguage) + MyUtils.getString(this, "phoneNumber", "", selectedLanguage);
        }
        if(StringUtils.isNotBlank(errorMsg)) {
            showMessage(errorMsg);
        } else {
            InputMethodManager imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);

            try {
                // A failure to hide the keyboard is ignored and the login still proceeds.
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            } catch (Exception e) {

            }

            Map<String, String> params = new HashMap<String, String>();

            // Falls back to "S001" when no subscriber id is cached. subscriberId and userId go
            // through EncryptUtil.encrypt here, and the task URL-encodes every value again.
            String  subscriberId = StringUtils.defaultIfBlank(MyUtils.getSubscriberId(this), "S001");
            params.put("subscriberId", EncryptUtil.encrypt(subscriberId));
            params.put("userId", EncryptUtil.encrypt(userIdEditText.getText().toString()));
            params.put("password", passwordEditText.getText().toString());

            String api= "https://api.example:8888/and/login";
            // An AsyncTask instance can run only once, so each click builds a new task.
            LoginActivityTask loginTask = new LoginActivityTask(this, api, "POST", params);
            loginTask.execute();
        }
    }

    public void registerButtonOnClick(View view) {
        Log.i("EC2", "LoginActivity.registerButtonOnClick()");

        Intent intent = new Intent(LoginBaseActivity.this, UserAgreementActivity.class);
        Bundle b = new Bundle();
        b.putBoolean("my_application_register", true);
        intent.putExtras(b);
        startActivity(intent);
    }

    public void forgetPasswordButtonOnClick(View view) {
        Log.i("EC2", "LoginActivity.forgetPasswordButtonOnClick()");

        startActivity(new Intent(LoginBaseActivity.this, ForgetPasswordActivity.class));
    }

    public void userAgreementButtonAction(View view) {
        Log.i("EC2", "LoginActivity.userAgreementButtonAction()");

        Intent intent = new Intent(LoginBaseActivity.this, UserAgreementActivity.class);
        Bundle b = new Bundle();
        b.putBoolean("my_application_register", false);
        intent.putExtras(b);
        startActivity(intent);
    }

    /**
     * Runs on the UI thread from onPostExecute with the parsed array, which may be null. A null or
     * empty array shows loginFailure. An array with two or more entries opens
     * SelectCompanyActivity. A single entry is checked for password renewal, then for the company
     * limit, and otherwise opens MainActivity.
     */
    public void successLogin(JSONArray jsonArray) {
        String selectedLanguage = MyUtils.getLanguage(this);

        try {
            if(jsonArray != null && jsonArray.length() > 0) {
                Log.i("EC2", "successLogin="+jsonArray);

                SharedPreferences sp = this.getSharedPreferences("my_application", MODE_PRIVATE);
                SharedPreferences.Editor ed = sp.edit();

                // save json array string into SharedPreference
                ed.putString("my_application_user_info", EncryptUtil.encrypt(EncryptUtil.encrypt(jsonArray.toString())));
                // Initialise selected company no.
                ed.putInt("my_application_selected_company", 0);
                // Set user login is true
                ed.putBoolean("my_application_user_login", true);
                // For presenting Home page
                ed.putBoolean("my_application_first_launch", true);
                // The values are committed before the checks and activity starts below, so
                // anything that reads these preferences afterwards sees the new login.
                ed.commit();
                Constance.IS_LOGIN = true;

                if(jsonArray.length() > 1) { // if user have > 1 company authorities
                    // finish is not called on this path, so going back returns to the login
                    // screen.
                    startActivity(new Intent(this, SelectCompanyActivity.class));
                } else {
                    boolean isPasswordRenew = MyUtils.isPasswordRenew(this);
                    boolean isCompanyOverLimit = MyUtils.isCompanyOverLimit(this);
                    // Password renewal takes precedence over the company-limit check. In both of
                    // these cases the login screen stays open, and the over-limit case only shows
                    // a message.
                    if(isPasswordRenew) {
                        startActivity(new Intent(this, RenewPasswordActivity.class));
                    } else if(isCompanyOverLimit) {
                        showMessage(MyUtils.getString(this, "unavailableLoginForThisCompany", "", MyUtils.getLanguage(this)));
                    } else {
                        // CLEAR_TOP together with finish removes the login screen, so going back
                        // from the main screen does not return here.
                        startActivity(new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        finish();
                    }
                }
            } else {
                showMessage(MyUtils.getString(this, "loginFailure", "", selectedLanguage));
                // onPostExecute has already hidden the bar before calling this method.
                progressBar.setVisibility(View.GONE);
            }
        } catch(Exception ex) {
            ex.printStackTrace();
            // Any exception while saving or routing ends with the generic error message instead of
            // a crash.
            showMessage(MyUtils.getString(this, "error", "", selectedLanguage));
        }
    }



    /**
     * Performs the login request off the UI thread. As an inner class it uses the outer activity's
     * progressBar, successLogin and showMessage. The outcome is passed through the success and
     * jsonArray fields, not through the Boolean result.
     */
    protected class LoginActivityTask extends AsyncTask<Void, Integer, Boolean> {
        private String api;
        private Map<String, String> parameters;
        private Activity activity;
        private String selectedLanguage;
        private String method;

        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask runs these one after the
         * other, so the fields are set before they are read.
         */
        private boolean success;
        private JSONArray jsonArray;

        public LoginActivityTask(Activity activity, String api, String method, Map<String, String> parameters) {
            this.activity = activity;
            this.api = api;
            this.method = method;
            this.parameters = parameters;
            // The language is captured once and used both in the query string and in the failure
            // message.
            this.selectedLanguage = MyUtils.getLanguage(activity);
        }

        @Override
        public void onPreExecute() {
            Log.i("EC2", "LoginActivityTask - onPreExecute");
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public Boolean doInBackground(Void... param) {
            Log.i("EC2", "LoginActivityTask - doInBackground");

            StringBuffer parm = new StringBuffer();
            HttpsURLConnection http = null;
            try {

                // Builds key=value pairs joined by "&" with UTF-8 URL-encoded values, e.g. a
                // userId of "a b" becomes "userId=a+b". Pair order follows HashMap iteration,
                // which is unspecified. A pair whose value fails to encode, including a null
                // value, is skipped.
                if (parameters != null) {
                    for (Object key : parameters.keySet()) {
                        try {
                            if (parm.toString().length() > 0) {
                                parm.append("&" + key + "=" + URLEncoder.encode(parameters.get(key), "UTF-8"));
                            } else {
                                parm.append(key + "=" + URLEncoder.encode(parameters.get(key), "UTF-8"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Only the lang query parameter goes into the URL; the form string is sent solely
                // as the body of a non-GET request.
                URL url = new URL(api + "?lang=" + selectedLanguage);
                Log.i("EC2", api + "?lang=" + selectedLanguage);
                // The cast requires an https URL; any other scheme throws inside the try, leaving
                // success false.
                http = (HttpsURLConnection) url.openConnection();
                http.setRequestMethod(method);

                if (!"GET".equalsIgnoreCase(method)) {
                    http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    // The length is taken from the same string that is written. After URL encoding
                    // that string is ASCII, so its byte count matches what writeBytes sends.
                    http.setRequestProperty("Content-Length", "" + Integer.toString(parm.toString().getBytes().length));
                    http.setRequestProperty("Content-Language", "en-US");

                    http.setUseCaches(false);
                    http.setDoInput(true);
                    http.setDoOutput(true);

                    //Send request
                    DataOutputStream wr = new DataOutputStream(http.getOutputStream());
                    wr.writeBytes(parm.toString());
                    wr.flush();
                    wr.close();
                }
                // Any response code other than 200 leaves success false, which produces the
                // loginFailure message.
                success = false;
                if (200 == http.getResponseCode()) {

                    BufferedInputStream is = new BufferedInputStream(http.getInputStream());
                    BufferedReader br = new BufferedReader(new InputStreamReader(is));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while((line = br.readLine()) != null) {
                        sb.append(line).append('\n');
                    }
                    String string = sb.toString();
                    // success is set before parsing, so if the body is not a JSON array then
                    // success stays true and jsonArray stays null, and successLogin falls into its
                    // loginFailure branch.
                    success = true;
                    jsonArray = new JSONArray(string);
                }
            } catch(Exception ex) {
                ex.printStackTrace();
            } finally {
                if (http != null) {
                    http.disconnect();
                }
            }
            // The value returned here is ignored; onPostExecute decides from the success field.
            return true;
        }

        @Override
        public void onPostExecute(Boolean result) {

            // Runs on the UI thread and hides the bar for both outcomes before handing off.
            progressBar.setVisibility(View.GONE);
            if(success) {
                successLogin(jsonArray);
            } else {
                showMessage(MyUtils.getString(activity, "loginFailure", "", selectedLanguage));
            }
        }

        @Override
        public void onProgressUpdate(Integer... progress) {
        }
    }

    /**
     * Called from onResume. It blocks touches and shows the bar while subscriber settings load,
     * then unblocks unless an update is required.
     */
    protected void getSubscriberInfo(final ProgressBar progressBar) {
        progressBar.setVisibility(View.VISIBLE);
        // FLAG_NOT_TOUCHABLE blocks every touch on this window until a listener clears it. The
        // error path, the up-to-date path and the exception path all clear it; the update path
        // does not, and its non-cancelable dialog in its own window leaves update as the only
        // action.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        // This request always uses the fixed id, whereas login falls back to it only when no id is
        // cached.
        String subscriberId = "S001";

        String selectedLanguage = MyUtils.getLanguage(this);
        String url = "https://api.example:8888/and/subscriber/" + URLEncoder.encode(EncryptUtil.encrypt(subscriberId)) + "?lang="+selectedLanguage;

        // One queue is created on first use and reused, using the HurlStack from SSLCertUtils.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this, SSLCertUtils.getHurlStack(this));
        }
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.i("EC2", response.toString());
                        SharedPreferences sp = getSharedPreferences("my_application", MODE_PRIVATE);
                        SharedPreferences.Editor ed = sp.edit();
                        // The raw response is committed before the version helpers run below.
                        ed.putString("my_application_subscriber_info", response.toString());
                        ed.commit();

                        try {
                            // Version Checking
                            int latestBuildNo = MyUtils.getSubscriberAndroidLatestBuildNumber(LoginBaseActivity.this);
                            int systemBuildNo = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                            Log.i("EC2", "buildNumber=[" + latestBuildNo + "]; versionCode=[" + systemBuildNo + "]");
                            // For example, an installed versionCode of 41 against a latest build
                            // number of 42 shows the update dialog, while an equal or higher code
                            // proceeds to login.
                            if (systemBuildNo < latestBuildNo) {
                                progressBar.setVisibility(View.GONE);
                                String updateAppVersion = MyUtils.getString(LoginBaseActivity.this, "updateAppVersion");
                                String update = MyUtils.getString(LoginBaseActivity.this, "update");
                                AlertDialog.Builder adb = new AlertDialog.Builder(LoginBaseActivity.this);

                                adb.setMessage(updateAppVersion);

                                adb.setPositiveButton(update, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int rowLine) {
                                        // The subscriber's app id string is parsed as a URI and
                                        // opened with ACTION_VIEW.
                                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(MyUtils.getSubscriberAndroidAppId(LoginBaseActivity.this)));
                                        startActivity(browserIntent);
                                    }
                                });

                                adb.setCancelable(false);
                                adb.create().show();
                            } else {
                                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                // show finger print on popup view
                                if(MyUtils.isUserFingerprint(LoginBaseActivity.this)) {
                                    startFingerPrint();
                                }
                                progressBar.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            // show finger print on popup view
                            if(MyUtils.isUserFingerprint(LoginBaseActivity.this)) {
                                startFingerPrint();
                            }
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network or parse failure the screen is only unlocked and the bar
                        // hidden; there is no message and no fingerprint prompt.
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        progressBar.setVisibility(View.GONE);
                    }
                });

        // With caching off, every resume fetches fresh data from the server.
        jsonArrayRequest.setShouldCache(false);
        requestQueue.add(jsonArrayRequest);
    }

    /**
     * Called only when the version check passes or throws and fingerprint login is enabled; it
     * runs on the UI thread from the Volley response listener.
     */
    public abstract void startFingerPrint();
}
