/*
 * Shows a server-generated enrollment form PDF for one batch and lets the user either submit it or
 * leave. onCreate wires the views, builds a Retrofit client and asks the backend for the batch's
 * PDF; when the result is a success with a non-empty message, that message is taken as the PDF
 * link, the submit button is enabled and the link goes to loadPDF. Submitting, after a
 * confirmation dialog, sends status flag 2 for the same batch through setFormAsSubmitted and then
 * returns RESULT_OK with the submitted extra, while the close button returns RESULT_OK with the
 * exit extra instead. The batchID field, read once from the launching intent, ties the fetch and
 * the update to the same batch.
 */
package hk.com.evvabex.ecwork.activity.enrollment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.github.barteksc.pdfviewer.PDFView;

import hk.com.evvabex.ecwork.Constance;
import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.base.BaseActivity;
import hk.com.evvabex.ecwork.utils.MyUtils;
import hk.com.evvabex.ecwork.utils.SSLCertUtils;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class EnrollmentFormPreviewActivity extends BaseActivity {

    /**
     * submit_form and submit are both looked up from the same view id, so setting the text on one
     * and enabling the other act on the same on-screen button.
     */
    TextView backTextView, form_preview_processing_title, form_preview_processing_message, form_preview_title, submit_form;
    //set PDF UI
    PDFView pdfView;
    /**
     * Overlay shown while the PDF link is being fetched; it is hidden once any response or failure
     * arrives.
     */
    View loadingView;
    Button submit, close;
    ProgressBar progressBar;

    ApiClient apiClient;
    Retrofit retrofit;
    /**
     * Kept as a field so that setFormAsSubmitted updates the same batch whose PDF was fetched in
     * onCreate.
     */
    String batchID;

    /**
     * Result extra keys: a caller that gets RESULT_OK can tell whether the user chose to exit or
     * submitted the form by checking which of these booleans is set.
     */
    public static final String INTENT_EXTRA_KEY_RETURN_WITH_EXIT = "is_exit";
    public static final String INTENT_EXTRA_KEY_RETURN_WITH_FORM_SUBMITTED = "is_form_submitted";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_enrollment_form_preview);

        Toolbar toolbar = findViewById(R.id.tab_details_toolbar);
        setSupportActionBar(toolbar);

        //init pdf ui
        pdfView = (PDFView) findViewById(R.id.pdfView_main_enrollmentFormPreviewActivity);
        submit = (Button) findViewById(R.id.button_submit_enrollmentFormPreviewActivity);
        loadingView = findViewById(R.id.linearLayout_loading_enrollmentFormPreviewActivity);
        progressBar = (ProgressBar) findViewById(R.id.progressBar_main_enrollmentFormPreviewActivity);
        close = (Button) findViewById(R.id.button_toolBarClose_enrollmentFormPreviewActivity);
        backTextView = (TextView) findViewById(R.id.textView_back_enrollmentFormPreviewActivity);
        form_preview_processing_title = (TextView) findViewById(R.id.form_preview_processing_title_enrollmentFormPreviewActivity);
        form_preview_processing_message = (TextView) findViewById(R.id.form_preview_processing_message_enrollmentFormPreviewActivity);
        form_preview_title = (TextView) findViewById(R.id.textView_title_enrollmentFormPreviewActivity);
        submit_form = (Button) findViewById(R.id.button_submit_enrollmentFormPreviewActivity);

        // Each label is looked up by key for the current language, with an empty string passed as
        // the third argument.
        form_preview_processing_title.setText(MyUtils.getString(this, "mpf_form_preview_processing_title", "", MyUtils.getLanguage(this)));
        form_preview_processing_message.setText(MyUtils.getString(this, "mpf_form_preview_processing_message", "", MyUtils.getLanguage(this)));
        form_preview_title.setText(MyUtils.getString(this, "mpf_form_preview_title", "", MyUtils.getLanguage(this)));
        submit_form.setText(MyUtils.getString(this, "mpf_submit_form", "", MyUtils.getLanguage(this)));

        // A clickable view consumes touches, so while the overlay is visible taps do not reach the
        // PDF view or buttons beneath it.
        loadingView.setClickable(true);


        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder builder = new AlertDialog.Builder(EnrollmentFormPreviewActivity.this);
                /* ACTION BUTTONS */
                builder.setNegativeButton(MyUtils.getString(EnrollmentFormPreviewActivity.this, "cancel", "", MyUtils.getLanguage(EnrollmentFormPreviewActivity.this)), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // CLICKED CANCEL
                    }
                });
                // Only the confirm choice sets a result; cancelling leaves the dialog closed and
                // the screen unchanged.
                builder.setPositiveButton(MyUtils.getString(EnrollmentFormPreviewActivity.this, "confirm1", "", MyUtils.getLanguage(EnrollmentFormPreviewActivity.this)), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // CLICKED CONFIRM
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra(INTENT_EXTRA_KEY_RETURN_WITH_EXIT, true);
                        setResult(RESULT_OK, returnIntent);

                        finish();
                    }
                });
                /* DISPLAY MESSAGE */
                builder.setMessage(MyUtils.getString(EnrollmentFormPreviewActivity.this, "mpf_exit_current_page_warning_desc", "", MyUtils.getLanguage(EnrollmentFormPreviewActivity.this)));
                builder.setTitle(MyUtils.getString(EnrollmentFormPreviewActivity.this, "mpf_exit_current_page_warning_title", "", MyUtils.getLanguage(EnrollmentFormPreviewActivity.this)));
                /* SHOW */
                AlertDialog dialog = builder.create();
                dialog.show();

            }
        });

        // Kept disabled until the backend returns a non-empty PDF link, so a form cannot be
        // submitted before it has been shown.
        submit.setEnabled(false);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(EnrollmentFormPreviewActivity.this);
                //set title for alert dialog
                builder.setTitle(MyUtils.getString(EnrollmentFormPreviewActivity.this, "mpf_submit_form_confirm_dialog_header", "", MyUtils.getLanguage(EnrollmentFormPreviewActivity.this)));
                //set message for alert dialog
                builder.setMessage(MyUtils.getString(EnrollmentFormPreviewActivity.this, "mpf_submit_form_confirm_dialog_message", "", MyUtils.getLanguage(EnrollmentFormPreviewActivity.this)));
                // Confirming here is the only path that calls setFormAsSubmitted; the negative
                // button just dismisses the dialog.
                builder.setPositiveButton(MyUtils.getString(EnrollmentFormPreviewActivity.this, "submit", "", MyUtils.getLanguage(EnrollmentFormPreviewActivity.this)), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Mark the form as submitted
                                setFormAsSubmitted();
                            }
                        })
                        .setNegativeButton(MyUtils.getString(EnrollmentFormPreviewActivity.this, "cancel", "", MyUtils.getLanguage(EnrollmentFormPreviewActivity.this)), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Do nothing
                            }
                        });

                androidx.appcompat.app.AlertDialog alertDialog = builder.create();
                alertDialog.show();

            }
        });
        backTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // On API level 33 (TIRAMISU) and above the check is treated as passed and no request is
        // made; below that, a missing grant triggers a request, but the fetch below still starts
        // without waiting for the user's answer.
        boolean readExternalPermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            readExternalPermission = true;
        }
        if (!readExternalPermission) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, Constance.REQUEST_WRITE_EXTERNAL_STORAGE);
        }

        String BASE_URL = "https://www.portal-api.example:8888";


        // Gson turns response bodies into Enrollment_Form_Create_Result or JSONObject as declared
        // by ApiClient, and the HTTP client comes from SSLCertUtils for this context.
        retrofit = new Retrofit.Builder()
                .client(SSLCertUtils.getHttpClient(this))
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        apiClient = retrofit.create(ApiClient.class);

        String subscriberID = MyUtils.getSubscriberId(this);
        String companyID = MyUtils.getUserCompanyId(this);
        String userID = MyUtils.getUserUserId(this);
        // Precondition: the launching intent must carry extras with a "batchId" string.
        batchID = getIntent().getExtras().getString("batchId");

        // Both the overlay and the progress bar are shown before the request is queued; the
        // callbacks below are what hide them again.
        showLoadingView(true);
        showProgressbar(true);

        //call backend server form
        Call<Enrollment_Form_Create_Result> call = apiClient.get_created_pdf_by_subscriberID_companyID_userID_batchID(subscriberID, userID, companyID, batchID);
        call.enqueue(new Callback<Enrollment_Form_Create_Result>() {
            @Override
            public void onResponse(Call<Enrollment_Form_Create_Result> call, Response<Enrollment_Form_Create_Result> response) {

                boolean backendSuccess = false;

                try {
                    // A null body or missing result throws and is caught, leaving backendSuccess
                    // false, so such a response falls through to the network dialog rather than
                    // crashing.
                    backendSuccess = response.body().getCreateEEPDFResult().isSuccess();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // With a success result, the overlay is hidden first; the progress bar stays
                // visible only on the path that loads the PDF, where it is handed to the task
                // together with the view.
                if (backendSuccess) {
                    showLoadingView(false);


                    String pdfLinkString = null;

                    try {

                        pdfLinkString = response.body().getCreateEEPDFResult().getMsg();
                        Log.i("PDF", "Success: " + pdfLinkString);

                    } catch (Exception e) {

                        e.printStackTrace();
                    }

                    // Example: a success with msg "" or a null msg hides the progress bar and
                    // leaves submit disabled, so the user sees no PDF and can only close or go
                    // back.
                    if (pdfLinkString != null && !pdfLinkString.isEmpty()) {
                        submit.setEnabled(true);
                        loadPDF(pdfLinkString);
                    } else {
                        showProgressbar(false);
                    }

                } else {

                    showLoadingView(false);


                    // Pressing OK finishes without calling setResult, so the caller receives
                    // RESULT_CANCELED and neither extra.
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(EnrollmentFormPreviewActivity.this);

                    // Display a message on alert dialog
                    builder.setMessage(MyUtils.getString(EnrollmentFormPreviewActivity.this, "network_not_stable", "", MyUtils.getLanguage(EnrollmentFormPreviewActivity.this)));

                    // Set a positive button and its click listener on alert dialog
                    builder.setPositiveButton(MyUtils.getString(EnrollmentFormPreviewActivity.this, "ok1", "", MyUtils.getLanguage(EnrollmentFormPreviewActivity.this)), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Close the screen when user press the positive button
                            finish();
                        }
                    });


                    // Finally, make the alert dialog using builder
                    androidx.appcompat.app.AlertDialog dialog = builder.create();
                    dialog.show();


                }


            }

            @Override
            public void onFailure(Call<Enrollment_Form_Create_Result> call, Throwable t) {


                // A transport failure only hides both indicators; no dialog appears and submit
                // remains disabled.
                Log.i("PDF", "Error: " + t.getLocalizedMessage());

                showLoadingView(false);
                showProgressbar(false);

            }
        });

    }

    private void loadPDF(String url) {
        new PDFViewTask(EnrollmentFormPreviewActivity.this, pdfView, progressBar, false).execute(url,
                url.substring(url.lastIndexOf('/') + 1));
    }


    //update the status flag of enrollment form to 2
    private void setFormAsSubmitted() {

        // Show Progress Bar
        showProgressbar(true);

        // The IDs are read again from MyUtils here rather than reused from onCreate, while the
        // batch comes from the stored field.
        String subscriberID = MyUtils.getUserSubscriberId(this);
        String companyID = MyUtils.getUserCompanyId(this);
        String userID = MyUtils.getUserUserId(this);
        String batchID = this.batchID;

        // The flag is sent as a plain-text request body part rather than a query value.
        RequestBody PARAM_FORM_STATUS_FLAG = RequestBody.create(MediaType.parse("text/plain"),"2");

        Call<JSONObject> call = apiClient.update_formStatusFlag_by_subscriberID_companyID_userID_batchID(subscriberID,companyID,userID,batchID,PARAM_FORM_STATUS_FLAG);

        call.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {

                // A successful HTTP status, whatever its body, goes on to the success dialog.
                showProgressbar(false);
                // On a non-success status the progress bar is hidden and nothing else happens, so
                // the screen stays open and the user can press submit again.
                if (!response.isSuccessful()) {
                    Log.i("FORM_STATUS_FLAG", "Error: HTTP " + response.code());
                    return;
                }

                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(EnrollmentFormPreviewActivity.this);

                // Display a message on alert dialog
                builder.setMessage(MyUtils.getString(EnrollmentFormPreviewActivity.this, "mpf_declaration_success", "", MyUtils.getLanguage(EnrollmentFormPreviewActivity.this)));

                // Set a positive button and its click listener on alert dialog
                builder.setPositiveButton(MyUtils.getString(EnrollmentFormPreviewActivity.this, "ok1", "", MyUtils.getLanguage(EnrollmentFormPreviewActivity.this)), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent returnIntent = new Intent();
                        // Setting the result before finish() is what lets the caller learn the
                        // form was submitted.
                        returnIntent.putExtra(INTENT_EXTRA_KEY_RETURN_WITH_FORM_SUBMITTED, true);
                        setResult(RESULT_OK, returnIntent);
                        finish();
                    }
                });
                // With cancel disabled, the OK button is the only way to close this dialog, so the
                // submitted result is always set once the success dialog appears.
                builder.setCancelable(false);


                // Finally, make the alert dialog using builder
                androidx.appcompat.app.AlertDialog dialog = builder.create();
                dialog.show();

            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {

                // A failed update leaves the activity open with no result set; only the log
                // records the error.
                Log.i("FORM_STATUS_FLAG", "Error: " + t.getLocalizedMessage());

                showProgressbar(false);

            }
        });

    }

    /**
     * Uses GONE rather than INVISIBLE, so a hidden overlay takes no layout space and no longer
     * intercepts touches.
     */
    private void showLoadingView(boolean isShow) {
        loadingView.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    private void showProgressbar(boolean isShow) {
        progressBar.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

}
