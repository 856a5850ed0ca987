/*
 * Hosts the six-step enrolment form. On creation it decodes the form passed as JSON in the
 * launching intent and builds a Retrofit client for the enrolment API. It then starts loading tax
 * jurisdictions into listJurisdiction in the background and, on first creation only, places
 * EnrollmentFormStep1 in the frame. Its public methods update the shared header (step image,
 * counters, title, remarks button), show or hide a blocking progress overlay, and create PDF tasks
 * that use that overlay. currentStep, set through setStepCount, decides whether back asks to leave
 * or goes back one step.
 */
package hk.com.evvabex.ecwork.activity.enrollment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.github.barteksc.pdfviewer.PDFView;
import com.google.gson.Gson;

import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.base.BaseActivity;
import hk.com.evvabex.ecwork.utils.MyUtils;
import hk.com.evvabex.ecwork.utils.SSLCertUtils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class EnrollmentFormActivity extends BaseActivity {
    static final int ACTIVITY_REQUEST_CODE_SUMMARY_ACTIVITY = 547;
    static final int ACTIVITY_RESULT_CODE_FORM_SUBMITTED = 780;
    TextView backTextView;
    TextView eEnrolment;
    ImageView stepImage;
    TextView stepCount;
    TextView stepTitle;
    ImageButton remarksButton;
    Button close;
    RelativeLayout progressBarRL;
    /**
     * Null when the intent has no "form" extra, because Gson returns null for a null string.
     */
    Enrollment_Form form;
    Retrofit retrofit;
    ApiClient apiClient;
    /**
     * Starts empty and is filled only when the jurisdiction request answers; until then readers
     * see no entries, and after a failure it stays empty.
     */
    ArrayList<String> listJurisdiction = new ArrayList<>();
    String residentStatus = "";

    /**
     * Stays zero until setStepCount first runs, and onBackPressed treats zero like step 1.
     */
    int currentStep;

    @Override
    public void onCreate(final Bundle state) {
        super.onCreate(state);
        // Replaces the thread policy with one that permits every operation, so StrictMode flags
        // nothing done on the main thread.
        android.os.StrictMode.ThreadPolicy policy = new android.os.StrictMode.ThreadPolicy.Builder().permitAll().build();
        android.os.StrictMode.setThreadPolicy(policy);
        setContentView(R.layout.activity_enrollmentform);
        Intent intent = getIntent();
        Gson gson = new Gson();
        this.form = gson.fromJson(intent.getStringExtra("form"), Enrollment_Form.class);
        // baseUrl is the bare host, so every endpoint path in ApiClient resolves from the server
        // root; the HTTP client comes from SSLCertUtils.
        retrofit = new Retrofit.Builder()
                .client(SSLCertUtils.getHttpClient(this))
                .baseUrl("https://api.enrolment.example:8888")
                .addConverterFactory(GsonConverterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create()).build();
        apiClient = retrofit.create(ApiClient.class);
        Toolbar toolbar = findViewById(R.id.tab_details_toolbar);
        this.setSupportActionBar(toolbar);
        stepImage = findViewById(R.id.imageView_stepImage_enrollmentFormActivity);
        stepCount = findViewById(R.id.textView_stepCount_enrollmentFormActivity);
        stepTitle = findViewById(R.id.textView_stepTitle_enrollmentFormActivity);
        backTextView = findViewById(R.id.textView_back_enrollmentActivity);
        eEnrolment = findViewById(R.id.textView_title_enrollmentActivity);
        remarksButton = findViewById(R.id.imageButton_remarks_enrollmentFormActivity);
        close = findViewById(R.id.button_toolBarClose_enrollmentActivity);
        progressBarRL = findViewById(R.id.relativeLayout_progressBar_enrollmentFormActivity);
        eEnrolment.setText(MyUtils.getString(this, "eEnrolment", "", MyUtils.getLanguage(this)));
        backTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCloseConfirmDialog();
            }
        });
        // enqueue runs the request off the main thread, and Retrofit on Android delivers the
        // callback on the main thread, so listJurisdiction is changed only there.
        apiClient.getEEnrolmentJurisdictionTaxResidency().enqueue(new Callback<ArrayList<Enrollment_Jurisdiction>>() {
            @Override
            public void onResponse(Call<ArrayList<Enrollment_Jurisdiction>> call, Response<ArrayList<Enrollment_Jurisdiction>> response) {
                // The blank entry is added once per response, even when the body is null. Null
                // rows are skipped and each name is trimmed, so a body of " A " and "B" yields "",
                // "A", "B".
                listJurisdiction.add("");
                for (int i = 0; response.body() != null && i < response.body().size(); i++) {
                    Enrollment_Jurisdiction _tax = response.body().get(i);
                    if (_tax != null) {
                        listJurisdiction.add(_tax.getTaxResidency().trim());
                    }
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Enrollment_Jurisdiction>> call, Throwable error) {
                // A failure is only logged, leaving listJurisdiction empty.
                Log.d("MPF_INFO", "FAILED" + error);
            }
        });

        // On recreation the fragment manager restores the step that was shown; replacing it here
        // as well would send the user back to step 1.
        if (state == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_enrollmentFormActivity, new EnrollmentFormStep1()).commit();
        }
    }

    @Override
    public void onBackPressed() {
        // Step 0 or 1 asks for confirmation before leaving; any later step falls through to the
        // default back handling.
        if (this.currentStep <= 1) {
            showCloseConfirmDialog();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Records the step and redraws the header. For step 3 the image is step3of6, the counter
     * replaces #step# with 3 and #totalStep# with 6, and the back label fills mpf_step_simple with
     * step 2.
     */
    public void setStepCount(int step) {
        this.currentStep = step;

        Drawable d;
        switch (step) {
            case 1:
                d = getResources().getDrawable(R.drawable.step1of6);
                break;
            case 2:
                d = getResources().getDrawable(R.drawable.step2of6);
                break;
            case 3:
                d = getResources().getDrawable(R.drawable.step3of6);
                break;
            case 4:
                d = getResources().getDrawable(R.drawable.step4of6);
                break;
            case 5:
                d = getResources().getDrawable(R.drawable.step5of6);
                break;
            case 6:
                d = getResources().getDrawable(R.drawable.step6of6);
                break;
            default:
                // A step outside 1 to 6 clears the image, while the counter text still shows the
                // number.
                d = null;
        }
        stepImage.setImageDrawable(d);

        String stepCountStr = MyUtils.getString(this, "mpf_step_complex", "", MyUtils.getLanguage(this)).replace("#step#", Integer.toString(step)).replace("#totalStep#", "6");
        stepCount.setText(stepCountStr);

        // Step 1 has no previous step, so the back label is blanked and made INVISIBLE, which
        // keeps its space in the layout.
        if (step == 1) {
            backTextView.setText("");
            backTextView.setVisibility(View.INVISIBLE);
        } else {
            backTextView.setText(MyUtils.getString(this, "mpf_step_simple", "", MyUtils.getLanguage(this)).replace("#step#", Integer.toString(step - 1)));
            backTextView.setVisibility(View.VISIBLE);
        }
    }

    public void setStepTitle(String title) {
        stepTitle.setText(title);
    }

    /**
     * Null hides the button. Otherwise each call installs a fresh listener that captures this
     * text, so the dialog always shows the latest remarks.
     */
    public void setRemarks(final String remarks) {
        if (remarks == null) {
            remarksButton.setVisibility(View.GONE);
        } else {
            remarksButton.setVisibility(View.VISIBLE);

            remarksButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (remarks != null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(EnrollmentFormActivity.this);
                        builder.setMessage(remarks);

                        builder.setPositiveButton(MyUtils.getString(EnrollmentFormActivity.this, "ok1", "", MyUtils.getLanguage(EnrollmentFormActivity.this)), new DialogInterface.OnClickListener() {
                            // Empty handler; the button only closes the dialog.
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });

                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                }
            });
        }
    }

    /**
     * FLAG_NOT_TOUCHABLE makes the whole window ignore touches while the overlay shows. Every call
     * with true must be matched by one with false, or the screen stays unresponsive.
     */
    public void showProgressBar(boolean show) {
        if (show) {
            progressBarRL.setVisibility(View.VISIBLE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        } else {
            progressBarRL.setVisibility(View.GONE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    private void showCloseConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(MyUtils.getString(this, "mpf_exit_current_page_warning_desc", "", MyUtils.getLanguage(this)))
                .setTitle(MyUtils.getString(this, "mpf_exit_current_page_warning_title", "", MyUtils.getLanguage(this)));
        builder.setNegativeButton(MyUtils.getString(this, "cancel", "", MyUtils.getLanguage(this)), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        // Confirm finishes the activity, while cancel only closes the dialog.
        builder.setPositiveButton(MyUtils.getString(this, "confirm1", "", MyUtils.getLanguage(this)), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                EnrollmentFormActivity.this.finish();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Passes this activity and its progress overlay to PDFViewTask, together with the caller's
     * hideWhenFinished choice.
     */
    public BaseActivity.PDFViewTask getNewPDFViewTaskInstance(PDFView pdfView, boolean hideWhenFinished) {
        return new BaseActivity.PDFViewTask(this, pdfView, progressBarRL, hideWhenFinished);
    }
}
