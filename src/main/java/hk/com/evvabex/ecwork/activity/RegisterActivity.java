/*
 * Collects a mobile number and company email, checks them, then runs up to three chained GET
 * lookups against the registration service. confirmButtonOnClick stores the inputs in the phoneNo
 * and email fields. Every lookup reads those fields to build its URL, so they must be set before
 * checkRegistering starts the chain. An empty reply to the duplicate check leads to checkRegister,
 * and an empty reply there leads to checkRegistered. A non-empty reply at any step ends the chain
 * with a message, a company-selection screen or a dialog, and all requests share one lazily
 * created Volley queue that onDestroy cancels and stops.
 */
package hk.com.evvabex.ecwork.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;

import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.activity.home.SelectCompany4RegisterActivity;
import hk.com.evvabex.ecwork.base.BaseActivity;
import hk.com.evvabex.ecwork.utils.EncryptUtil;
import hk.com.evvabex.ecwork.utils.MyUtils;
import hk.com.evvabex.ecwork.utils.SSLCertUtils;

import java.net.URLEncoder;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.validator.routines.EmailValidator;
import org.json.JSONArray;

public class RegisterActivity extends BaseActivity {

    /**
     * Set by confirmButtonOnClick only after both inputs pass the checks; all three lookups read
     * phoneNo and email when composing their URLs.
     */
    private String phoneNo;
    private String email;
    private ProgressBar progressBar;
    /**
     * Created on first use by getRequestQueue and torn down in onDestroy; null means no request
     * has been queued yet.
     */
    private RequestQueue requestQueue;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        progressBar = findViewById(R.id.progress_loading_bar);

        // Each label is filled by MyUtils.getString from a key and the current language, so the
        // text follows the language setting rather than the layout.
        String selectedLanguage = MyUtils.getCurrentLanguage(this);

        ((TextView)findViewById(R.id.register_title)).setText(MyUtils.getString(this,"register","",selectedLanguage));
        ((TextView)findViewById(R.id.register_phone_text_view)).setText(MyUtils.getString(this,"mobileNo","",selectedLanguage));
        ((TextView)findViewById(R.id.register_email_text_view)).setText(MyUtils.getString(this,"companyEmailAddress","",selectedLanguage));
        ((Button)findViewById(R.id.register_cancel)).setText(MyUtils.getString(this,"cancel","",selectedLanguage));
        ((Button)findViewById(R.id.register_confirm)).setText(MyUtils.getString(this,"confirm1","",selectedLanguage));
    }

    public void cancelButtonOnClick(View view) {
        Log.i("EC2", "RegisterActivity.cancelButtonOnClick()");
        this.finish();
    }

    /**
     * Builds the queue on the first call with the HTTP stack from SSLCertUtils and returns the
     * same instance afterwards, so the three lookups share it. A failure building the stack is
     * thrown to the caller, whose catch prints it.
     */
    private RequestQueue getRequestQueue() throws Exception {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this, SSLCertUtils.getHurlStack(this));
        }
        return requestQueue;
    }

    @Override
    protected void onDestroy() {
        if (requestQueue != null) {
            // The filter accepts every request, so all pending lookups are cancelled and their
            // listeners are not called after the activity is gone; stop then halts the queue's
            // dispatch threads.
            requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
            requestQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * The email check runs first and the phone check second, so when both fields are blank the
     * phone message overwrites the email one and is the only one shown.
     */
    public void confirmButtonOnClick(View view) {
        Log.i("EC2", "RegisterActivity.confirmButtonOnClick()");

        String selectedLanguage = MyUtils.getCurrentLanguage(this);

        String errorMessage = null;
        EditText emailEditText = findViewById(R.id.register_email_edit_text);
        if (StringUtils.isBlank(emailEditText.getText())) {
            // Only for English is a space put between the two localized phrases; for other
            // languages they are joined directly.
            if("eng".equals(selectedLanguage)) {
                errorMessage = MyUtils.getString(this,"pleaseEnter","",selectedLanguage) + " "  + MyUtils.getString(this,"companyEmailAddress","",selectedLanguage);
            } else {
                errorMessage = MyUtils.getString(this,"pleaseEnter","",selectedLanguage) + MyUtils.getString(this,"companyEmailAddress","",selectedLanguage);
            }
        } else {
            EmailValidator emailValidator = EmailValidator.getInstance();
            // The email field is updated only for a valid address. An invalid one sets an error
            // message, so no request is sent.
            if(emailValidator.isValid(emailEditText.getText().toString())) {
                email = emailEditText.getText().toString();
            } else {
                errorMessage = MyUtils.getString(this,"emailNotValid","",selectedLanguage);
            }
        }

        EditText phoneEditText = findViewById(R.id.register_phone_edit_text);
        if (StringUtils.isBlank(phoneEditText.getText())) {
            if("eng".equals(selectedLanguage)) {
                errorMessage = MyUtils.getString(this,"pleaseEnter","",selectedLanguage) + " "  + MyUtils.getString(this,"mobileNo","",selectedLanguage);
            } else {
                errorMessage = MyUtils.getString(this,"pleaseEnter","",selectedLanguage) + MyUtils.getString(this,"mobileNo","",selectedLanguage);
            }
        }

        // Any non-blank message blocks the lookup. Otherwise phoneNo is taken exactly as typed and
        // the chain starts.
        if (StringUtils.isNotBlank(errorMessage)) {
            showMessage(errorMessage);
        } else {
            phoneNo = phoneEditText.getText().toString();
            checkRegistering();
        }
    }

    /**
     * First step of the chain, which asks whether this phone and email are already registered. A
     * non-empty array counts as a match and ends with the duplicateRegistration message; a null or
     * empty array moves on to checkRegister.
     */
    public void checkRegistering(){
        try
        {
            progressBar.setVisibility(View.VISIBLE);
            // The path segments are the encrypted subscriber id, then the encrypted phone, then
            // the URL-encoded email. The same layout is used in all three checks.
            String subID = "S001";
            // URLEncoder turns a space into '+', which a path segment would not read as a space,
            // so each '+' in the encoded email becomes %20. A literal '+' in the address is
            // already encoded as %2B and is not affected.
            String url = "https://api.company.example:8888/companyForRegisterCheckDuplicate/" + URLEncoder.encode(EncryptUtil.encrypt(subID)) + "/" + URLEncoder.encode(EncryptUtil.encrypt(phoneNo)) + "/" + URLEncoder.encode(email).replace("+", "%20");

            // Request a JSON array response from the provided URL.
            RequestQueue queue = getRequestQueue();
            JsonArrayRequest stringRequest = new JsonArrayRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray jsonObject) {
                            progressBar.setVisibility(View.GONE);
                            String selectedLanguage = MyUtils.getLanguage(RegisterActivity.this);

                            // check existing
                            if (jsonObject != null && jsonObject.length()>0) {
                                showMessage(MyUtils.getString(RegisterActivity.this,"duplicateRegistration","",selectedLanguage));
                            } else {

                                // The progress bar was hidden above and is shown again by
                                // checkRegister as its request starts.
                                checkRegister();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A network failure, an error status or a reply that does not parse as
                            // a JSON array all end the chain here with the generic error message.
                            progressBar.setVisibility(View.GONE);
                            String selectedLanguage = MyUtils.getLanguage(RegisterActivity.this);

                            // error : SOME ERROR OCCUR
                            showMessage(MyUtils.getString(RegisterActivity.this,"error","",selectedLanguage));
                        }
                    }
            );
            queue.add(stringRequest);
        }
        catch (Exception e)
        {
            // Failures before the request is queued, such as building the URL or the queue, are
            // only printed to the log.
            e.printStackTrace();
        }
    }


    /**
     * Second step of the chain. A non-empty reply holds the companies for this email and opens the
     * company-selection screen; an empty one falls through to checkRegistered.
     */
    public void checkRegister(){
        try
        {
            progressBar.setVisibility(View.VISIBLE);
            String subID = "S001";
            String url = "https://api.company.example:8888/companyForRegister/" + URLEncoder.encode(EncryptUtil.encrypt(subID)) + "/" + URLEncoder.encode(EncryptUtil.encrypt(phoneNo)) + "/" + URLEncoder.encode(email).replace("+", "%20");

            // Request a JSON array response from the provided URL.
            RequestQueue queue = getRequestQueue();
            JsonArrayRequest stringRequest = new JsonArrayRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray jsonObject) {
                            progressBar.setVisibility(View.GONE);
                            if (jsonObject != null && jsonObject.length()>0) {
                                Intent intent = new Intent(RegisterActivity.this, SelectCompany4RegisterActivity.class);
                                Bundle bundle = new Bundle();
                                // The raw JSON text and the email travel in the extras under these
                                // two keys, so the receiving screen must read the same names.
                                bundle.putString("select_company_type_json", jsonObject.toString());
                                bundle.putString("select_company_type_email", email);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            } else {
                                checkRegistered();
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            progressBar.setVisibility(View.GONE);
                            String selectedLanguage = MyUtils.getLanguage(RegisterActivity.this);
                            showMessage(MyUtils.getString(RegisterActivity.this,"error","",selectedLanguage));
                        }
                    }
            );
            queue.add(stringRequest);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Last step of the chain. A non-empty reply means the phone and email already belong to an
     * account, so a dialog offers password recovery; an empty reply shows the
     * notAValidPhoneNoForRegistration message.
     */
    public void checkRegistered(){
        try
        {
            progressBar.setVisibility(View.VISIBLE);
            String subID = "S001";
            String url = "https://api.company.example:8888/checkValidPhoneNoAndCompanyEmail/" + URLEncoder.encode(EncryptUtil.encrypt(subID)) + "/" + URLEncoder.encode(EncryptUtil.encrypt(phoneNo)) + "/" + URLEncoder.encode(email).replace("+", "%20");

            // Request a JSON array response from the provided URL.
            RequestQueue queue = getRequestQueue();
            JsonArrayRequest stringRequest = new JsonArrayRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray jsonObject) {
                            progressBar.setVisibility(View.GONE);
                            String selectedLanguage = MyUtils.getLanguage(RegisterActivity.this);

                            // check existing
                            if (jsonObject != null && jsonObject.length()>0) {

                                AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.this);
                                builder.setMessage(MyUtils.getString(RegisterActivity.this,"duplicateRegistration","",selectedLanguage));
                                // The negative button opens ForgetPasswordActivity and finishes
                                // this screen, so back navigation does not return to the form.
                                builder.setNegativeButton(MyUtils.getString(RegisterActivity.this,"forgotPassword","",selectedLanguage), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        Log.i("EC2", "select forget password");
                                        startActivity(new Intent(RegisterActivity.this,ForgetPasswordActivity.class));
                                        finish();
                                    }
                                });
                                // The positive button's handler is empty; the dialog closes itself
                                // on the click and leaves the user on the form.
                                builder.setPositiveButton(MyUtils.getString(RegisterActivity.this,"cancel","",selectedLanguage), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });
                                AlertDialog dialog = builder.create();
                                dialog.show();
                            }else{
                                // Not a valid Phone No.
                                showMessage(MyUtils.getString(RegisterActivity.this,"notAValidPhoneNoForRegistration","",selectedLanguage));
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            progressBar.setVisibility(View.GONE);
                            String selectedLanguage = MyUtils.getCurrentLanguage(RegisterActivity.this);

                            // error : SOME ERROR OCCUR
                            showMessage(MyUtils.getString(RegisterActivity.this,"error","",selectedLanguage));
                        }
                    }
            );
            queue.add(stringRequest);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

}
