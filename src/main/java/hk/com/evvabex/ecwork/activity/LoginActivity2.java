/*
 * Runs the login screen. It labels every control from MyUtils.getString in the chosen language
 * code, and it asks the server for a maintenance notice and for subscriber info. A password login
 * posts through LoginActivityTask. A fingerprint login first gets a keystore-backed AES cipher for
 * the dialog fragment; loginFingerPrint then sends a GET through the same task. On success,
 * successLogin filters the company records and stores them in the "my_application" preferences. It
 * then calls update, whose SettingActivityTask pushes settings, fetches the user records again and
 * routes to company selection, password renewal or the main screen. The preferences file, the
 * language and setting fields captured in onCreate, and the progress bar and touch-block flag are
 * shared across these steps.
 */
package hk.com.evvabex.ecwork.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import co.ceryle.radiorealbutton.RadioRealButton;
import co.ceryle.radiorealbutton.RadioRealButtonGroup;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import hk.com.evvabex.ecwork.Constance;
import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.activity.home.HomeRecyclerViewAdapter;
import hk.com.evvabex.ecwork.activity.home.RenewPasswordActivity;
import hk.com.evvabex.ecwork.activity.home.SelectCompanyActivity;
import hk.com.evvabex.ecwork.base.BaseActivity;
import hk.com.evvabex.ecwork.utils.EncryptUtil;
import hk.com.evvabex.ecwork.utils.LocaleManager;
import hk.com.evvabex.ecwork.utils.MyUtils;
import hk.com.evvabex.ecwork.utils.SSLCertUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The layout's buttons are expected to call the public *OnClick and *Action methods by name.
 * Network work runs either through the shared Volley queue (notice, subscriber info) or through
 * the two AsyncTask inner classes (login, settings).
 */
public class LoginActivity2 extends BaseActivity {

    private RelativeLayout bottomPopupSheet;
    /**
     * Set when remember-me starts unchecked or the phone field is edited. Every fingerprint prompt
     * checks it first, so an edited or unremembered phone number never gets a fingerprint login.
     */
    private boolean disableFingerprint = false;
    protected ProgressBar progressBar;

    private LinearLayout noPopupView;
    private BottomSheetBehavior sheetBehavior;
    private TextView noticeTitlePrompt;
    private TextView noticeContentPrompt;
    private WebView noticeContentWeb;
    private Button popupCloseBtn;
    /**
     * Whether login is allowed during maintenance. It is cleared at the start of each notice
     * request and then set from the server items. While it is false, the close button on the
     * notice sheet ends the process.
     */
    private Boolean maintainLoginOK = false;

    /**
     * The language whose labels are on screen right now. The language selector compares against
     * it, so picking the current segment again does not rewrite the labels.
     */
    private String existsLanguage;
    private String language;
    private boolean updateLanguage;
    /**
     * isNotification and isFingPrint are read once in onCreate and sent back unchanged by update
     * after a successful login.
     */
    private boolean isNotification;
    private boolean isFingPrint;

    /**
     * Written on the SettingActivityTask worker thread as the string "true" or "false" and then
     * copied into preferences.
     */
    private String showLeaveHourInput;
    private RequestQueue requestQueue;

    /**
     * Creates the queue on first use with the HTTP stack from SSLCertUtils. Later calls reuse it.
     * The notice and subscriber requests share it, and onDestroy stops it.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this, SSLCertUtils.getHurlStack(this));
        }
        return requestQueue;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        progressBar = (ProgressBar) findViewById(R.id.progress_loading_bar);

        String selectedLanguage = MyUtils.getCurrentLanguage(this);
        existsLanguage = selectedLanguage;

        this.isNotification = MyUtils.isUserNotification(this);
        this.isFingPrint = MyUtils.isUserFingerprint(this);

        // The stored login flag and Constance.IS_LOGIN are cleared on every creation, so the app
        // counts as logged out until successLogin sets both back to true.
        final SharedPreferences sharedPreferences = getSharedPreferences("my_application", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("my_application_user_login", false);
        editor.commit();
        Constance.IS_LOGIN = false;
        // A missing or blank stored user id becomes "", so the phone field prefill below never
        // receives null.
        final String userId = StringUtils.defaultIfBlank(MyUtils.getUserUserId(LoginActivity2.this), "");

        noPopupView = (LinearLayout) findViewById(R.id.noPopupLinearView);
        noPopupView.setVisibility(View.VISIBLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // webview
        noticeTitlePrompt = (TextView) findViewById(R.id.noticeTitleText);
        noticeContentWeb = (WebView) findViewById(R.id.noticeContentWebview);
        // The request is asynchronous, and Volley delivers its result on the main thread after
        // onCreate returns. By then bottomPopupSheet and sheetBehavior, assigned just below, are
        // ready for the response handler.
        getMaintainanceNotice();
        bottomPopupSheet = findViewById(R.id.bottom_sheet);
        sheetBehavior = BottomSheetBehavior.from(bottomPopupSheet);
        // Tapping anywhere on the sheet expands it to show the whole notice.
        bottomPopupSheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        popupCloseBtn = (Button) findViewById(R.id.popup_close_btn);
        // Closing only collapses the sheet when login is allowed. Otherwise the app cannot be used
        // past a blocking notice.
        popupCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                if(!maintainLoginOK) {
                    System.exit(1);
                }
            }
        });
        // The sheet stays hidden until a notice item with an English title arrives, and
        // getMaintainanceNotice makes it visible then.
        bottomPopupSheet.setVisibility(View.GONE);

        final CheckBox rememberMeCheckBox = (CheckBox) findViewById(R.id.remember_me_checkbox);
        rememberMeCheckBox.setText(MyUtils.getString(this, "rememberMe", "", selectedLanguage));
        rememberMeCheckBox.setChecked(sharedPreferences.getBoolean("my_application_remember_me", false));

        final ImageView fingerprint = (ImageView) findViewById(R.id.fingerprint);

        final TextView loginTitleTextView = (TextView) findViewById(R.id.login_title);
        loginTitleTextView.setText(MyUtils.getString(this, "appName", "", selectedLanguage));

        final TextView loginPhoneNumberTextView = (TextView) findViewById(R.id.login_phone_number_text_view);
        loginPhoneNumberTextView.setText(MyUtils.getString(this, "phoneNumber", "", selectedLanguage));

        final EditText loginPhoneEditText = (EditText) findViewById(R.id.login_phone_edit);
        // With remember-me on, the last user id is prefilled. With it off, the fingerprint icon is
        // hidden and fingerprint login is disabled for this screen.
        if (rememberMeCheckBox.isChecked()) {
            loginPhoneEditText.setText(userId);
        } else {
            fingerprint.setVisibility(View.INVISIBLE);
            disableFingerprint = true;
        }
        // The watcher is added after the prefill above, so the programmatic setText does not trip
        // it. Only later edits do.
        loginPhoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any change to the phone number withdraws fingerprint login and unticks
                // remember-me. callOnClick then runs the checkbox's click listener as if tapped,
                // so whatever that listener does for an unchecked box also happens.
                fingerprint.setVisibility(View.INVISIBLE);
                disableFingerprint = true;
                rememberMeCheckBox.setChecked(false);
                rememberMeCheckBox.callOnClick();
            }
        });
        final EditText loginPasswordEditText = (EditText) findViewById(R.id.login_password_edit);
        // Each layout pass checks for the soft keyboard. While it is up, the lower link area is
        // hidden so the form fits. Once it is gone, the area returns after a 200 ms delay so the
        // keyboard can finish closing first.
        loginPasswordEditText.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        if (keyboardShown(loginPasswordEditText.getRootView())) {
                            noPopupView.setVisibility(View.GONE);
                        }else{
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    noPopupView.setVisibility(View.VISIBLE);
                                }
                            }, 200);

                        }
                    }
                });

        final TextView loginPhonePasswordTextView = (TextView) findViewById(R.id.login_password_text_view);
        loginPhonePasswordTextView.setText(MyUtils.getString(this, "password", "", selectedLanguage));

        Button loginButton = (Button) findViewById(R.id.login_button);
        loginButton.setText(MyUtils.getString(this, "login", "", selectedLanguage));

        Button registerButton = (Button) findViewById(R.id.register_button);
        registerButton.setText(MyUtils.getString(this, "register", "", selectedLanguage));

        Button forgetPasswordButton = (Button) findViewById(R.id.forget_password_button);
        forgetPasswordButton.setText(MyUtils.getString(this, "forgotPassword", "", selectedLanguage));

        Button userAgreementButton = (Button) findViewById(R.id.user_agreement_button);
        userAgreementButton.setText(MyUtils.getString(this, "usersTermsAndConditions", "", selectedLanguage));

        final Button privacyPolicyButton = (Button) findViewById(R.id.privacy_policy_button);
        privacyPolicyButton.setText(MyUtils.getString(this, "privacyPolicy", "", selectedLanguage));

        final RadioRealButtonGroup radioRealButtonGroup_language = (RadioRealButtonGroup) findViewById(R.id.radioRealButtonGroup_language);
        // Maps the language code to the selector segment: eng is 0, chi is 1 and prc is 2. Any
        // other code leaves the group's default position.
        switch (selectedLanguage) {
            case "eng":
                radioRealButtonGroup_language.setPosition(0);
                break;
            case "chi":
                radioRealButtonGroup_language.setPosition(1);
                break;
            case "prc":
                radioRealButtonGroup_language.setPosition(2);
                break;
        }

        // Writes the language in effect back to preferences, so the store matches what the
        // selector shows.
        editor.putString("my_application_selected_language", selectedLanguage);
        editor.commit();


        this.language = selectedLanguage;
        // The inner selectedLanguage hides the onCreate local of the same name. It is derived from
        // the tapped segment by the reverse of the mapping above.
        radioRealButtonGroup_language.setOnClickedButtonListener(new RadioRealButtonGroup.OnClickedButtonListener() {
            @Override
            public void onClickedButton(RadioRealButton button, int position) {
                String selectedLanguage = null;
                switch (position) {
                    case 0:
                        selectedLanguage = "eng";
                        break;
                    case 1:
                        selectedLanguage = "chi";
                        break;
                    case 2:
                        selectedLanguage = "prc";
                        break;
                }
                // Relabels all controls and records the new code in preferences, existsLanguage
                // and language (which update later sends to the server). A repeat tap on the
                // current language only clears updateLanguage.
                if (existsLanguage != null && !existsLanguage.equals(selectedLanguage)) {
                    editor.putString("my_application_selected_language", selectedLanguage);
                    editor.commit();
                    existsLanguage = selectedLanguage;
                    updateLanguage = true;
                    loginTitleTextView.setText(MyUtils.getString(getApplicationContext(), "appName", "", selectedLanguage));
                    loginPhoneNumberTextView.setText(MyUtils.getString(getApplicationContext(), "phoneNumber", "", selectedLanguage));
                    loginPhonePasswordTextView.setText(MyUtils.getString(getApplicationContext(), "password", "", selectedLanguage));
                    loginButton.setText(MyUtils.getString(getApplicationContext(), "login", "", selectedLanguage));
                    registerButton.setText(MyUtils.getString(getApplicationContext(), "register", "", selectedLanguage));
                    forgetPasswordButton.setText(MyUtils.getString(getApplicationContext(), "forgotPassword", "", selectedLanguage));
                    userAgreementButton.setText(MyUtils.getString(getApplicationContext(), "usersTermsAndConditions", "", selectedLanguage));
                    privacyPolicyButton.setText(MyUtils.getString(getApplicationContext(), "privacyPolicy", "", selectedLanguage));
                    rememberMeCheckBox.setText(MyUtils.getString(getApplicationContext(), "rememberMe", "", selectedLanguage));
                    language = selectedLanguage;
                } else {
                    updateLanguage = false;
                }
                // The notice is fetched again after every tap, even when the language did not
                // change.
                getMaintainanceNotice();
            }
        });

        TextView settingVersionTextView = (TextView) findViewById(R.id.setting_version);
        try {
            // Shows the version name and code together. For example, name 1.2 and code 15 give
            // "v1.2(15)". If the package lookup fails, the label keeps its layout text.
            settingVersionTextView.setText("v" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName + "(" + getPackageManager().getPackageInfo(getPackageName(), 0).versionCode + ")");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The icon shows only when the device supports fingerprint, the user turned the feature
        // on, and remember-me left it enabled.
        if (MyUtils.DeviceIsSupportFingerprint(this) && MyUtils.isUserFingerprint(this) && !this.disableFingerprint) {
            fingerprint.setVisibility(View.VISIBLE);
        } else {
            fingerprint.setVisibility(View.INVISIBLE);
        }
        fingerprint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeats the same three checks at tap time, because the phone field may have been
                // edited since the icon was shown.
                if (MyUtils.DeviceIsSupportFingerprint(LoginActivity2.this) && MyUtils.isUserFingerprint(LoginActivity2.this) && !LoginActivity2.this.disableFingerprint) {
                    LoginActivity2.this.openFingerprintAuthenticationDialogFragment();
                }
            }
        });
    }
    /**
     * Compares the root view's bottom edge with the bottom of the visible window frame. The gap
     * counts as a keyboard when it exceeds 100 dp converted to pixels. For example, at density 2.0
     * the limit is 200 px, so a 600 px gap returns true and a 48 px navigation gap returns false.
     */
    private boolean keyboardShown(View rootView) {
        final int softKeyboardHeight = 100;
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        DisplayMetrics dm = rootView.getResources().getDisplayMetrics();
        int heightDiff = rootView.getBottom() - r.bottom;
        return heightDiff > softKeyboardHeight * dm.density;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Subscriber info is fetched again on every resume. Its response may demand an app update
        // or open the fingerprint prompt, so returning to this screen can re-prompt. The
        // touch-block flag set inside it is replaced by the soft-input call that follows only in
        // its input mode, not its flags.
        this.getSubscriberInfo(this.progressBar);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        this.makeActivityLog("1001");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Stops the shared Volley queue's dispatchers when the screen is destroyed. A queue that
        // was never created is skipped.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * Checks the password first and the phone second. When both are blank, the phone prompt
     * overwrites the password prompt, so the user is asked for the phone number first.
     */
    public void loginButtonOnClick(View view) {
        Log.i("EC2", "LoginActivity.loginButtonAction()");
        String selectedLanguage = MyUtils.getCurrentLanguage(this);
        String message = null;
        EditText loginPasswordEditText = (EditText) findViewById(R.id.login_password_edit);
        if (StringUtils.isBlank(loginPasswordEditText.getText())) {
            // English joins "please enter" and the field name with a space. The other languages
            // join them directly, with no space.
            if ("eng".equals(selectedLanguage)) {
                message = MyUtils.getString(this, "pleaseEnter", "", selectedLanguage) + " " + MyUtils.getString(this, "password", "", selectedLanguage);
            } else {
                message = MyUtils.getString(this, "pleaseEnter", "", selectedLanguage) + MyUtils.getString(this, "password", "", selectedLanguage);
            }
        }
        EditText loginPhoneEditText = (EditText) findViewById(R.id.login_phone_edit);
        if (StringUtils.isBlank(loginPhoneEditText.getText())) {
            if ("eng".equals(selectedLanguage)) {
                message = MyUtils.getString(this, "pleaseEnter", "", selectedLanguage) + " " + MyUtils.getString(this, "phoneNumber", "", selectedLanguage);
            } else {
                message = MyUtils.getString(this, "pleaseEnter", "", selectedLanguage) + MyUtils.getString(this, "phoneNumber", "", selectedLanguage);
            }
        }
        if (StringUtils.isNotBlank(message)) {
            showMessage(message);
        } else {
            // Hides the keyboard before the request. Any failure here is ignored, so it cannot
            // block the login.
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            try{
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }catch(Exception e){}
            // A blank stored subscriber id falls back to a fixed default.
            final String subscriberId = StringUtils.defaultIfBlank(MyUtils.getSubscriberId(this), "S001");
            final String userId = loginPhoneEditText.getText().toString();
            final String inputtedPassword = loginPasswordEditText.getText().toString();
            // The subscriber and user ids are encrypted with EncryptUtil. The password is kept as
            // typed, because successLogin compares it with each returned record's password field.
            // LoginActivityTask URL-encodes all three values.
            Map<String, String> parameters = new HashMap<String, String>() {{
                put("subscriberId", EncryptUtil.encrypt(subscriberId));
                put("userId", EncryptUtil.encrypt(userId));
                put("password", inputtedPassword);
            }};
            String url = "https://app-server.example:8888/and/login";
            // false marks a password login, which sends successLogin down its filtering branch for
            // multi-company results.
            LoginActivityTask loginActivityTask = new LoginActivityTask(this, url, "POST", parameters, false, inputtedPassword);
            loginActivityTask.execute();
        }
    }

    private void getMaintainanceNotice() {
        // Cleared before each request, so a permission from an earlier notice does not carry into
        // a new one.
        this.maintainLoginOK = false;
        String selectedLanguage = MyUtils.getCurrentLanguage(this);
        String subscriberId = MyUtils.getUserSubscriberId(this);
        String companyId = MyUtils.getUserCompanyId(this);
        String url = "https://app-server.example:8888/getMaintainanceNotice";
        RequestQueue queue = getRequestQueue();
        JsonArrayRequest jsonObjectRequest = new JsonArrayRequest(
                Request.Method.GET,
                url,
                null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        // Every parsed item overwrites maintainLoginOK, but only the first item
                        // with a non-null English title is displayed, and then the loop stops. For
                        // example, with items [A: allowed, no title; B: blocked, titled], the flag
                        // ends false and B is shown.
                        for (int i = 0; i < response.length(); i++) {
                            JSONObject myJsonObject = MyUtils.getJSONObject(response, i);
                            try {
                                MaintainanceNoticeItem tempMaintainanceNoticeItem = new MaintainanceNoticeItem(myJsonObject);
                                maintainLoginOK = tempMaintainanceNoticeItem.getMaintainLoginFlag();
                                if(tempMaintainanceNoticeItem.getNoticeTitleEng() != null) {
                                    // Picks title and HTML body by language. Any code other than
                                    // eng or chi falls through to the prc text.
                                    if ("eng".equals(selectedLanguage)) {
                                        noticeTitlePrompt.setText(tempMaintainanceNoticeItem.getNoticeTitleEng());
                                        noticeContentWeb.loadDataWithBaseURL(null, tempMaintainanceNoticeItem.getNoticeContentEng(), "text/html", "utf-8", null);
                                    }else if("chi".equals(selectedLanguage)){
                                        noticeTitlePrompt.setText(tempMaintainanceNoticeItem.getNoticeTitleChi());
                                        noticeContentWeb.loadDataWithBaseURL(null, tempMaintainanceNoticeItem.getNoticeContentChi(), "text/html", "utf-8", null);

                                    }else{
                                        noticeTitlePrompt.setText(tempMaintainanceNoticeItem.getNoticeTitlePrc());
                                        noticeContentWeb.loadDataWithBaseURL(null, tempMaintainanceNoticeItem.getNoticeContentPrc(), "text/html", "utf-8", null);
                                    }
                                    bottomPopupSheet.setVisibility(View.VISIBLE);
                                    // A blocking notice is expanded and made non-hideable. Any
                                    // drag snaps it back to expanded, so the user can only dismiss
                                    // it with the close button, which then exits.
                                    if(!maintainLoginOK) {
                                        // keep the notice expanded and block dragging it away
                                        sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                                        sheetBehavior.setHideable(false);
                                        sheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                                            @Override
                                            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                                                if(newState == BottomSheetBehavior.STATE_DRAGGING) {
                                                    sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                                                }
                                            }

                                            @Override
                                            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

                                            }
                                        });
                                    }else{
                                        // A notice that allows login starts collapsed, and the
                                        // user can tap it open.
                                        sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                                    }

                                    break;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure, no notice is shown and the sheet stays hidden.
                        // maintainLoginOK remains false, but the sheet cannot be closed because it
                        // is not visible.
                        progressBar.setVisibility(View.GONE);
                        MyUtils.getLanguage(LoginActivity2.this);
                    }
                }
        );
        queue.add(jsonObjectRequest);
    }



    /**
     * Uses the same screen as the user agreement button. The true flag in the bundle tells
     * UserAgreementActivity this is the registration path.
     */
    public void registerButtonOnClick(View view) {
        Log.i("EC2", "LoginActivity.registerButtonOnClick()");
        Intent intent = new Intent(this, UserAgreementActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("my_application_register", true);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public void forgetPasswordButtonOnClick(View view) {
        Log.i("EC2", "LoginActivity.forgetPasswordButtonOnClick()");
        Intent intent = new Intent(this, ForgetPasswordActivity.class);
        startActivity(intent);
    }

    public void privacyPolicyButtonAction(View view) {
        Intent intent = new Intent(this, PrivacyPolicyActivity.class);
        startActivity(intent);
    }

    public void userAgreementButtonAction(View view) {
        Log.i("EC2", "LoginActivity.userAgreementButtonAction()");
        Intent intent = new Intent(this, UserAgreementActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("my_application_register", false);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Stores the checkbox's current state. onCreate reads it on the next launch to decide whether
     * to prefill the phone and allow fingerprint login.
     */
    public void rememberMeCheckBoxOnClick(View view) {
        Log.i("EC2", "LoginActivity.rememberMeCheckBoxOnClick()");
        CheckBox rememberMeButtonAction = (CheckBox) findViewById(R.id.remember_me_checkbox);
        SharedPreferences sharedPreferences = getSharedPreferences("my_application", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("my_application_remember_me", rememberMeButtonAction.isChecked());
        editor.commit();
    }

    /**
     * Receives the user's company records from LoginActivityTask. A null or empty array counts as
     * a failed login. Any exception while reading the records shows the generic error message.
     */
    public void successLogin(JSONArray jsonArray, boolean loginByFingerprint, String inputtedPassword) {
        String selectedLanguage = MyUtils.getCurrentLanguage(this);
        try {
            HomeRecyclerViewAdapter.setAttendanceControlFlag(false);
            if (jsonArray != null && jsonArray.length() > 0) {
                // A single record is used as is. With several records, a fingerprint login has no
                // typed password to match, so all records must share the first record's password.
                // Otherwise a dialog explains this and the method returns without logging in.
                if (jsonArray.length() > 1) {
                    if (loginByFingerprint) {
                        String password = jsonArray.getJSONObject(0).getString("password");
                        boolean passwordMatchFlag = true;
                        for (int i = 1; i < jsonArray.length(); i++) {
                            if (!jsonArray.getJSONObject(i).getString("password").equals(password)) {
                                passwordMatchFlag = false;
                            }
                        }
                        if (!passwordMatchFlag) {
                            AlertDialog.Builder builder1 = new AlertDialog.Builder(LoginActivity2.this);
                            builder1.setMessage(MyUtils.getString(LoginActivity2.this, "login_by_fingerprint_have_multiple_company_different_password_error", "", MyUtils.getCurrentLanguage(LoginActivity2.this)));
                            builder1.setPositiveButton(
                                    MyUtils.getString(LoginActivity2.this, "ok1", "", MyUtils.getCurrentLanguage(LoginActivity2.this)),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                        }
                                    });
                            AlertDialog alert11 = builder1.create();
                            alert11.show();
                            return;
                        }
                    } else {
                        // A password login keeps only the records whose password equals the typed
                        // one. For example, three companies with two matching yield a two-element
                        // array, and update later sends that user to company selection.
                        JSONArray jsonArrayTemp = new JSONArray();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject myJsonObject = jsonArray.getJSONObject(i);
                            if (myJsonObject.getString("password").equals(inputtedPassword)) {
                                jsonArrayTemp.put(myJsonObject);
                            }
                        }
                        jsonArray = jsonArrayTemp;
                    }
                }
                Log.i("EC2", "successLogin=" + jsonArray.length());

                SharedPreferences sharedPreferences = getSharedPreferences("my_application", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // The records are stored double-encrypted, company index 0 is selected, and the
                // login and first-launch flags are set before the settings task starts.
                editor.putString("my_application_user_info", EncryptUtil.encrypt(EncryptUtil.encrypt(jsonArray.toString())));
                editor.putInt("my_application_selected_company", 0);
                editor.putBoolean("my_application_user_login", true);
                editor.putBoolean("my_application_first_launch", true);
                editor.commit();
                Constance.IS_LOGIN = true;
                // Continues to the settings push. SettingActivityTask decides where to navigate
                // based on the length of this same array.
                update(jsonArray);

            } else {
                showMessage(MyUtils.getString(this, "loginFailure", "", selectedLanguage));
                progressBar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            showMessage(MyUtils.getString(this, "error", "", selectedLanguage));
        }
    }

    /**
     * The ids come through MyUtils after successLogin has just written the user records. Each id
     * is encrypted, URL-encoded and joined into the path with "&".
     */
    public void update(JSONArray jsonArray) {
        String subscriberId = MyUtils.getUserSubscriberId(this);
        String companyId = MyUtils.getUserCompanyId(this);
        String userId = MyUtils.getUserUserId(this);
        String url = "https://app-server.example:8888/updateSetting/" + URLEncoder.encode(EncryptUtil.encrypt(subscriberId)) + "&" + URLEncoder.encode(EncryptUtil.encrypt(companyId)) + "&" + URLEncoder.encode(EncryptUtil.encrypt(userId));
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("notification", this.isNotification);
        parameters.put("fingerprint", this.isFingPrint);
        // Sends the notification and fingerprint settings captured in onCreate, plus the language
        // picked on this screen or the one in effect at start.
        parameters.put("language", this.language);
        SettingActivityTask settingActivityTask = new SettingActivityTask(this, url, "PUT", parameters, subscriberId, userId, companyId, jsonArray);
        settingActivityTask.execute();
    }

    /**
     * Runs two requests in sequence on a worker thread. First it writes settings with the given
     * method. Only if that returns 200 does it fetch the user's records for the subscriber, user
     * and company. It then updates preferences and opens the next screen.
     */
    private class SettingActivityTask extends AsyncTask<Void, Integer, Boolean> {

        private Activity activity;
        private String api;
        private String method;
        private Map<String, Object> parameters;
        private boolean success;
        private String selectedLanguage;
        private String subscriberId;
        private String userId;
        private String companyID;
        private JSONArray response;

        public SettingActivityTask(Activity activity, String api, String method, Map<String, Object> parameters, String subscriberId, String userId,String companyID, JSONArray response) {
            this.activity = activity;
            this.api = api;
            this.method = method;
            this.parameters = parameters;
            this.subscriberId = subscriberId;
            this.userId = userId;
            this.companyID = companyID;
            this.selectedLanguage = MyUtils.getCurrentLanguage(activity);
            this.response = response;
        }

        @Override
        public void onPreExecute() {
            Log.i("EC2", "SettingActivityTask - onPreExecute");
            // Blocks touches on this window until onPostExecute clears the flag, so the form
            // cannot be resubmitted mid-request.
            progressBar.setVisibility(View.VISIBLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }

        @Override
        public Boolean doInBackground(Void... param) {
            Log.i("EC2", "SettingActivityTask - doInBackground");
            HttpsURLConnection connection = null;
            try {
                StringBuffer postParameters = new StringBuffer();
                // Joins the entries as key=value pairs separated by "&", without URL-encoding the
                // values. HashMap order is not fixed, so the body might be
                // "fingerprint=false&language=eng&notification=true".
                for (String key : this.parameters.keySet()) {
                    try {
                        if (postParameters.toString().length() > 0) {
                            postParameters.append("&" + key + "=" + this.parameters.get(key));
                        } else {
                            postParameters.append(key + "=" + this.parameters.get(key));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                URL url = new URL(this.api + "?lang=" + selectedLanguage);
                Log.i("EC2", this.api + "?lang=" + selectedLanguage);
                connection = (HttpsURLConnection) url.openConnection();
                connection.setRequestMethod(this.method);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // The length counts bytes in the platform default charset, which matches what
                // writeBytes sends for ASCII text.
                connection.setRequestProperty("Content-Length", "" + Integer.toString(postParameters.toString().getBytes().length));
                connection.setRequestProperty("Content-Language", "en-US");

                connection.setUseCaches(false);
                connection.setDoInput(true);
                connection.setDoOutput(true);

                DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                wr.writeBytes(postParameters.toString());
                wr.flush();
                wr.close();

                this.success = false;
                Log.i("EC2", "connection.getResponseCode()=" + connection.getResponseCode());
                // Only HTTP 200 counts. The body is opened and closed without being read.
                if (HttpURLConnection.HTTP_OK == connection.getResponseCode()) {
                    InputStream in = new BufferedInputStream(connection.getInputStream());
                    in.close();
                    this.success = true;
                }
                if (this.success) {

                    String url1 = "https://app-server.example:8888/and/user/" + URLEncoder.encode(EncryptUtil.encrypt(subscriberId)) + "/" + URLEncoder.encode(EncryptUtil.encrypt(userId)) + "/" + URLEncoder.encode(EncryptUtil.encrypt(companyID)) +"/?lang=" + selectedLanguage;

                    // The first connection is closed before the variable is reused. The finally
                    // block then closes the second one.
                    connection.disconnect();
                    connection = (HttpsURLConnection) new URL(url1).openConnection();
                    // The second connection keeps the default GET method, and only a 200 response
                    // continues.
                    this.success = HttpURLConnection.HTTP_OK == connection.getResponseCode();
                    if (this.success) {
                        InputStream in1 = new BufferedInputStream(connection.getInputStream());
                        BufferedReader reader1 = new BufferedReader(new InputStreamReader(in1));
                        StringBuilder result1 = new StringBuilder();
                        String line1;
                        while ((line1 = reader1.readLine()) != null) {
                            result1.append(line1).append('\n');
                        }
                        String jsonString1 = result1.toString();
                        SharedPreferences sharedPreferences = getSharedPreferences("my_application", Context.MODE_PRIVATE);
                        JSONArray jsonArray = null;
                        // Reads the records stored by successLogin, not the response just fetched.
                        // For each record it writes the leave-by-hour flag, so the last record's
                        // value wins. For example, companies [true, false] leave "false".
                        String decryptedUserInfo = EncryptUtil.decrypt(EncryptUtil.decrypt(sharedPreferences.getString("my_application_user_info", null)));
                        if (StringUtils.isNotBlank(decryptedUserInfo)) {
                            jsonArray = MyUtils.getJSONArray(decryptedUserInfo);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = MyUtils.getJSONObject(jsonArray, i);
                                // getString throws when the field is missing. The outer catch
                                // turns that into a failed task.
                                if(jsonObject.getString("leaveTakenByHour").equals("true")){
                                    showLeaveHourInput = "true";
                                }else{
                                    showLeaveHourInput = "false";
                                }
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putString("leave_taken_by_hour_true_false_flag", showLeaveHourInput);
                                editor.commit();

                                Log.d("jsonObject-company", MyUtils.getJSONString(jsonObject, "companyName"));
                                Log.d("jsonObject-language", MyUtils.getJSONString(jsonObject, "language"));
                            }
                        }

                        // this.response is the array successLogin passed in. More than one company
                        // goes to the selection screen, and this activity stays open.
                        if (this.response.length() > 1) {
                            Intent intent = new Intent(getApplicationContext(), SelectCompanyActivity.class);
                            startActivity(intent);
                        }else {
                            boolean renewPasswordFlag = MyUtils.isPasswordRenew(this.activity);
                            boolean companyOverLimitFlag = MyUtils.isCompanyOverLimit(this.activity);
                            // Password renewal takes priority over the company-limit check. Only a
                            // single-company user who passes both reaches the main screen.
                            if (renewPasswordFlag) {
                                Intent intent = new Intent(this.activity, RenewPasswordActivity.class);
                                startActivity(intent);
                            } else if (companyOverLimitFlag) {
                                // The message is posted to the UI thread because doInBackground
                                // runs on a worker thread.
                                runOnUiThread(new Runnable() { public void run() { showMessage(MyUtils.getString(LoginActivity2.this, "unavailableLoginForThisCompany", "", MyUtils.getCurrentLanguage(LoginActivity2.this))); } });
                            } else {
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                // Replaces the stored records with the fresh server response,
                                // again double-encrypted, before opening the main screen and
                                // finishing this one.
                                editor.putString("my_application_user_info", EncryptUtil.encrypt(EncryptUtil.encrypt(jsonString1)));
                                editor.commit();

                                Intent intent = new Intent(this.activity, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                            }
                        }
                    }

                }
            } catch (Exception e) {
                this.success = false;
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            // The outcome travels in the success field. onPostExecute reads that field rather than
            // this returned Boolean.
            return true;
        }

        @Override
        public void onProgressUpdate(Integer... values) {
        }

        @Override
        public void onPostExecute(final Boolean success) {
            progressBar.setVisibility(View.GONE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            // On success, applies the locale for the language chosen here when one is set. On
            // failure, shows the generic error in the language captured at construction.
            if (this.success) {
                if(LoginActivity2.this.language!=null)
                    LocaleManager.setLocale(LoginActivity2.this, LoginActivity2.this.language);
            } else {
                showMessage(MyUtils.getString(this.activity, "error", "", this.selectedLanguage));
            }
        }
    }

    /**
     * Blocks touches while loading. Each path in the response and error handlers decides whether
     * to clear the flag.
     */
    protected void getSubscriberInfo(final ProgressBar progressBar) {
        progressBar.setVisibility(View.VISIBLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        String selectedLanguage = MyUtils.getCurrentLanguage(this);
        // Always asks for the subscriber behind a fixed encrypted id, not the stored one.
        String url = "https://app-server.example:8888/and/subscriber/" + URLEncoder.encode(EncryptUtil.encrypt("S001")) + "?lang=" + selectedLanguage;
        RequestQueue queue = getRequestQueue();
        JsonArrayRequest jsonObjectRequest = new JsonArrayRequest(
                Request.Method.GET,
                url,
                null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.i("EC2", response.toString());
                        SharedPreferences sharedPreferences = getSharedPreferences("my_application", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // Stores the raw response. The MyUtils subscriber getters used below read
                        // their values from it.
                        editor.putString("my_application_subscriber_info", response.toString());
                        editor.commit();
                        try {
                            // Compares the installed version code with the latest build number in
                            // the subscriber info. For example, installed 15 and latest 17 means
                            // 15 < 17, so a non-cancelable dialog opens the app link from the
                            // subscriber info, and the touch-block flag is not cleared on this
                            // branch.
                            int buildNumber = MyUtils.getSubscriberAndroidLatestBuildNumber(LoginActivity2.this);
                            int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                            Log.i("EC2", "buildNumber=[" + buildNumber + "]; versionCode=[" + versionCode + "]");
                            if (versionCode < buildNumber) {
                                progressBar.setVisibility(View.GONE);
                                String updateAppVersionMessage = MyUtils.getString(LoginActivity2.this, "updateAppVersion");
                                String updateButtonLabel = MyUtils.getString(LoginActivity2.this, "update");
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                                        LoginActivity2.this);
                                alertDialogBuilder.setMessage(updateAppVersionMessage);
                                alertDialogBuilder.setPositiveButton(updateButtonLabel,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog, int id) {
                                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(MyUtils.getSubscriberAndroidAppId(LoginActivity2.this)));
                                                startActivity(intent);
                                            }
                                        });
                                alertDialogBuilder.setCancelable(false);
                                AlertDialog alertDialog = alertDialogBuilder.create();
                                alertDialog.show();
                            } else {
                                // When the app is current, unblocks touches and opens the
                                // fingerprint prompt under the same three conditions as the icon.
                                LoginActivity2.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                if (MyUtils.DeviceIsSupportFingerprint(LoginActivity2.this) && MyUtils.isUserFingerprint(LoginActivity2.this) && !LoginActivity2.this.disableFingerprint) {
                                    LoginActivity2.this.openFingerprintAuthenticationDialogFragment();
                                }
                                progressBar.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            LoginActivity2.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            if (MyUtils.DeviceIsSupportFingerprint(LoginActivity2.this) && MyUtils.isUserFingerprint(LoginActivity2.this) && !LoginActivity2.this.disableFingerprint) {
                                LoginActivity2.this.openFingerprintAuthenticationDialogFragment();
                            }
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LoginActivity2.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        progressBar.setVisibility(View.GONE);
                    }
                }
        );
        // Caching is off, so each resume sees the current build number and app link.
        jsonObjectRequest.setShouldCache(false);
        queue.add(jsonObjectRequest);
    }

    /**
     * Generates a key under the same alias on every call, then builds a cipher on it. The dialog
     * receives the cipher as its CryptoObject only when initCipher succeeds. A permanently
     * invalidated key means no dialog, and any exception is only logged.
     */
    protected void openFingerprintAuthenticationDialogFragment() {
        try {
            Log.i("EC2", "openFingerprintAuthenticationDialogFragment");
            generateKey();
            if (initCipher()) {
                FingerprintAuthenticationDialogFragment myFragment = new FingerprintAuthenticationDialogFragment();
                myFragment.setCryptoObject(new FingerprintManager.CryptoObject(this.cipher));
                myFragment.show(this.getFragmentManager(), "myFragment");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a GET for the stored subscriber and user ids with no body and no password. The true
     * flag makes successLogin apply the same-password rule for multiple companies.
     */
    public void loginFingerPrint() {
        String subscriberId = MyUtils.getUserSubscriberId(this);
        String userId = MyUtils.getUserUserId(this);
        String url = "https://app-server.example:8888/and/user/" + URLEncoder.encode(EncryptUtil.encrypt(subscriberId)) + "/" + URLEncoder.encode(EncryptUtil.encrypt(userId));
        LoginActivityTask loginActivityTask = new LoginActivityTask(LoginActivity2.this, url, "GET", null, true, null);
        loginActivityTask.execute();
    }

    //region Setup Fingerprint

    private KeyStore mKeyStore;
    private KeyGenerator mKeyGenerator;
    private Cipher cipher;
    private static final String KEY_NAME = "ecworkfingerprintkey";

    /**
     * Creates an AES/CBC/PKCS7 key in the Android keystore that can be used only after user
     * authentication. The checked keystore and provider exceptions are wrapped in a plain
     * Exception for the caller.
     */
    private void generateKey() throws Exception {
        try {
            mKeyStore = KeyStore.getInstance("AndroidKeyStore");
            mKeyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            mKeyStore.load(null);
            mKeyGenerator.init(new
                    KeyGenParameterSpec.Builder(KEY_NAME,
                    KeyProperties.PURPOSE_ENCRYPT |
                            KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(
                            KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());
            mKeyGenerator.generateKey();
        } catch (KeyStoreException
                | NoSuchAlgorithmException
                | NoSuchProviderException
                | InvalidAlgorithmParameterException
                | CertificateException
                | IOException exc) {
            exc.printStackTrace();
            throw new Exception(exc);
        }
    }

    /**
     * The transformation string must match the block mode and padding the key was generated with,
     * or init fails. A missing algorithm becomes a RuntimeException.
     */
    public boolean initCipher() {
        try {
            this.cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        } catch (NoSuchAlgorithmException |
                NoSuchPaddingException e) {
            throw new RuntimeException("Failed to get Cipher", e);
        }

        try {
            // Reloads the keystore and initialises the cipher for encryption with the stored key.
            // KeyPermanentlyInvalidatedException, which the keystore raises after biometric
            // enrolment changes, returns false. Every other failure becomes a RuntimeException,
            // which openFingerprintAuthenticationDialogFragment catches.
            this.mKeyStore.load(null);
            SecretKey key = (SecretKey) mKeyStore.getKey(KEY_NAME,
                    null);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return true;
        } catch (KeyPermanentlyInvalidatedException e) {
            return false;
        } catch (KeyStoreException | CertificateException
                | UnrecoverableKeyException | IOException
                | NoSuchAlgorithmException | InvalidKeyException
                e) {
            throw new RuntimeException("Failed to init Cipher", e);
        }
    }
    //endregion

    public class ExtendedEditText extends EditText {
        public ExtendedEditText(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        public ExtendedEditText(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public ExtendedEditText(Context context) {
            super(context);
        }

        /**
         * The view handles the back key through its own dispatchKeyEvent before the input method
         * sees it. Returning false leaves the event unconsumed, so the input method still
         * processes it.
         */
        @Override
        public boolean onKeyPreIme(int keyCode, KeyEvent event) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                this.dispatchKeyEvent(event);
                return false;
            }
            return super.onKeyPreIme(keyCode, event);
        }
    }

    /**
     * Serves both login paths. A password login POSTs a URL-encoded form, while a fingerprint
     * login sends a bodyless GET. Results go to successLogin, or to a locked or failed message.
     */
    protected class LoginActivityTask extends AsyncTask<Void, Integer, Boolean> {

        private Activity activity;
        private String api;
        private String method;
        private Map<String, String> parameters;
        private boolean success;
        private String selectedLanguage;
        private boolean isLocked;
        private JSONArray jsonArray;
        private boolean isByFingerprint;
        private String inputtedPassword;

        public LoginActivityTask(Activity activity, String api, String method, Map<String, String> parameters, boolean isByFingerprint, String inputtedPassword) {
            this.activity = activity;
            this.api = api;
            this.method = method;
            this.parameters = parameters;
            this.selectedLanguage = MyUtils.getCurrentLanguage(activity);
            this.isByFingerprint = isByFingerprint;
            this.inputtedPassword = inputtedPassword;
        }

        @Override
        public void onPreExecute() {
            Log.i("EC2", "LoginActivityTask - onPreExecute");
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public Boolean doInBackground(Void... param) {
            Log.i("EC2", "LoginActivityTask - doInBackground");
            HttpsURLConnection connection = null;
            try {
                StringBuffer postParameters = new StringBuffer();
                // parameters is null for fingerprint login, which leaves the body empty.
                if (this.parameters != null) {
                    for (String key : this.parameters.keySet()) {
                        try {
                            if (postParameters.toString().length() > 0) {
                                // Values are URL-encoded as UTF-8 and joined with "&" in HashMap
                                // order. A value that fails to encode is logged and left out.
                                postParameters.append("&" + key + "=" + URLEncoder.encode(this.parameters.get(key), "UTF-8"));
                            } else {
                                postParameters.append(key + "=" + URLEncoder.encode(this.parameters.get(key), "UTF-8"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                URL url = new URL(this.api + "?lang=" + selectedLanguage);
                Log.i("EC2", this.api + "?lang=" + selectedLanguage);
                connection = (HttpsURLConnection) url.openConnection();
                connection.setRequestMethod(this.method);
                // Only non-GET requests set form headers and write a body. A GET with output
                // enabled would be sent differently by HttpURLConnection.
                if (!"GET".equalsIgnoreCase(this.method)) {
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    connection.setRequestProperty("Content-Length", "" + Integer.toString(postParameters.toString().getBytes().length));
                    connection.setRequestProperty("Content-Language", "en-US");

                    connection.setUseCaches(false);
                    connection.setDoInput(true);
                    connection.setDoOutput(true);

                    DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                    wr.writeBytes(postParameters.toString());
                    wr.flush();
                    wr.close();
                }
                this.success = false;
                if (HttpURLConnection.HTTP_OK == connection.getResponseCode()) {
                    InputStream in = new BufferedInputStream(connection.getInputStream());
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    StringBuilder result = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        result.append(line).append('\n');
                    }
                    String jsonString = result.toString();
                    // success is set before parsing. If the body is not a JSON array, jsonArray
                    // stays null and successLogin shows the login-failure message.
                    this.success = true;
                    this.jsonArray = new JSONArray(jsonString);
                } else if (401 == connection.getResponseCode()) {
                    this.isLocked = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return true;
        }

        @Override
        public void onProgressUpdate(Integer... values) {
        }

        @Override
        public void onPostExecute(final Boolean success) {
            // Hides the progress bar. successLogin starts SettingActivityTask, which shows the bar
            // again while it runs.
            progressBar.setVisibility(View.GONE);
            if (this.success) {
                successLogin(this.jsonArray, this.isByFingerprint, this.inputtedPassword);
            } else {
                if (this.isLocked) {
                    showMessage(MyUtils.getString(this.activity, "accountLocked", "", this.selectedLanguage));
                } else {
                    showMessage(MyUtils.getString(this.activity, "loginFailure", "", this.selectedLanguage));
                }
            }
        }
    }
}
