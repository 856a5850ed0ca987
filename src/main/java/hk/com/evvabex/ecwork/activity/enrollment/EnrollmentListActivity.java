/*
 * Lists the signed-in user's enrollment forms and sends each one to the right screen for its
 * status. A Retrofit client fetches the forms by subscriber, company and user id on every resume
 * or swipe, and fills one list that the adapter shares, so the rows change after
 * notifyDataSetChanged. Tapping a row goes through openForm, which chooses by the form's status
 * flag between the editable form screen (started for a result), the thank-you page and an expired
 * notice. When the form screen reports a submission, the form is fetched again by its id and
 * routed through openForm a second time.
 */
package hk.com.evvabex.ecwork.activity.enrollment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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

public class EnrollmentListActivity extends BaseActivity {

    /**
     * Tags the form screen's launch so onActivityResult can tell its result apart from others.
     */
    final int REQUEST_CODE_ENROLLMENT_FORM_ACTIVITY = 641;

    RecyclerView formList;
    EnrollmentListAdapter listAdapter;
    TextView statusLabel;
    ProgressBar progressBar;
    ImageButton remarksBtn;
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * The adapter keeps this same instance, so the list is changed in place (clear and addAll) and
     * never reassigned, or the adapter would keep drawing the old list.
     */
    ArrayList<Enrollment_Form> list = new ArrayList<>();

    ApiClient apiClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_enrollmentlist);

        // The client is built with the OkHttp client from SSLCertUtils, and the Gson converter
        // turns each JSON response into an ArrayList of Enrollment_Form.
        apiClient = new Retrofit.Builder()
                .client(SSLCertUtils.getHttpClient(this))
                .baseUrl("https://api.service.example:8888")
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiClient.class);

        String screenTitle = MyUtils.getString(this,"eEnrolment","", MyUtils.getLanguage(this));

        configToolBar(screenTitle);

        statusLabel = (TextView) findViewById(R.id.statusLabel);
        statusLabel.setText(MyUtils.getString(this,"leaveStatus","",MyUtils.getLanguage(this)));

        Enrollment_Form form = new Enrollment_Form();

        form.setFormStatusFlag("1");


        formList = (RecyclerView) findViewById(R.id.recyclerView_enrollList_enrollmentListActivity);
        progressBar = (ProgressBar) findViewById(R.id.progressBar_enrollList_enrollmentListActivity);
        remarksBtn = (ImageButton) findViewById(R.id.imageButton_remarks_enrollmentListActivity);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout_enrollList_enrollmentListActivity);

        listAdapter = new EnrollmentListAdapter(list, this);
        // A row hands over its own form; a null form is ignored, so openForm never receives null
        // from here.
        listAdapter.setOnItemClickListener(new EnrollmentListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Enrollment_Form form) {
                if (form != null) {
                    openForm(form);
                }
            }
        });
        formList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL,false));
        formList.setAdapter(listAdapter);

        remarksBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(EnrollmentListActivity.this);
                builder.setMessage(MyUtils.getString(EnrollmentListActivity.this,"mpf_status_remarks","",MyUtils.getLanguage(EnrollmentListActivity.this)));
                builder.setPositiveButton(MyUtils.getString(EnrollmentListActivity.this,"ok1","",MyUtils.getLanguage(EnrollmentListActivity.this)), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        // The swipe spinner is stopped at once and the progress bar shows the load instead, so a
        // user sees only one indicator.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(false);
                refreshContent();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume also refreshes the list after the form or thank-you screen
        // closes.
        refreshContent();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result from the form screen counts only when it reports a submission; any other result
        // code, such as a back press, leaves the list to the onResume reload.
        if (requestCode == REQUEST_CODE_ENROLLMENT_FORM_ACTIVITY) {
            if (resultCode == EnrollmentFormActivity.ACTIVITY_RESULT_CODE_FORM_SUBMITTED) {
                // The id stays null if data is null, the "form" extra is missing or not valid
                // JSON, or the parsed form has no id, and then no request is sent.
                String _id = null;
                try {
                    Enrollment_Form currentForm = new Gson().fromJson(data.getStringExtra("form"), Enrollment_Form.class);
                    _id = currentForm.get_id();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }


                // A blank or whitespace-only id is skipped as well as null, since it cannot
                // identify a form.
                if (_id != null && !_id.trim().equals("")) {
                    showProgressBar(true);
                    Call<ArrayList<Enrollment_Form>> formsCall = apiClient.get_form_by_ID(_id);
                    formsCall.enqueue(new Callback<ArrayList<Enrollment_Form>>() {
                        @Override
                        public void onResponse(@NonNull Call<ArrayList<Enrollment_Form>> call, @NonNull Response<ArrayList<Enrollment_Form>> response) {
                            Log.d("MPF_ALLForm", "Success");
                            showProgressBar(false);

                            try {
                                // Only the first form returned is opened, and openForm routes it
                                // by its updated status, so a form whose flag is now "2" lands on
                                // the thank-you page. A null or empty body throws here, the
                                // exception is caught, and nothing opens.
                                openForm(response.body().get(0));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(@NonNull Call<ArrayList<Enrollment_Form>> call, @NonNull Throwable t) {
                            Log.d("MPF_ALLForm", "FAILED: " + t);

                            showProgressBar(false);
                        }
                    });
                }
            }
        }
    }


    /**
     * Shows the progress bar, requests every form for the stored subscriber, company and user ids,
     * and replaces the list with the response.
     */
    private void refreshContent() {
        showProgressBar(true);

        String subscriberID = MyUtils.getUserSubscriberId(EnrollmentListActivity.this);
        String companyID = MyUtils.getUserCompanyId(EnrollmentListActivity.this);
        String userID = MyUtils.getUserUserId(EnrollmentListActivity.this);

        Call<ArrayList<Enrollment_Form>> formsCall = apiClient.get_form_by_subscriberID_companyID_userID(subscriberID,companyID,userID);
        formsCall.enqueue(new Callback<ArrayList<Enrollment_Form>>() {
            @Override
            public void onResponse(@NonNull Call<ArrayList<Enrollment_Form>> call, @NonNull Response<ArrayList<Enrollment_Form>> response) {
                Log.d("MPF_ALLForm", "Success");

                showProgressBar(false);

                // A null body, for example from an error status, keeps the rows already shown
                // rather than clearing them.
                if (response.body() == null) {
                    return;
                }
                list.clear();
                list.addAll(response.body());
                listAdapter.notifyDataSetChanged();

                // An empty result still clears the list above, and then a dialog explains that
                // there are no records.
                if (response.body().size() == 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(EnrollmentListActivity.this);
                    builder.setMessage(MyUtils.getString(EnrollmentListActivity.this,"mpf_status_no_record","",MyUtils.getLanguage(EnrollmentListActivity.this)));
                    builder.setPositiveButton(MyUtils.getString(EnrollmentListActivity.this,"ok1","",MyUtils.getLanguage(EnrollmentListActivity.this)), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // User clicked OK button
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ArrayList<Enrollment_Form>> call, @NonNull Throwable t) {
                // A network failure only hides the progress bar; the previous rows stay on screen.
                Log.d("MPF_ALLForm", "FAILED: " + t);

                showProgressBar(false);
            }
        });
    }

    private void showProgressBar(boolean show) {
        // GONE takes the bar out of the layout, so it leaves no empty space when hidden.
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void openForm(Enrollment_Form form) {
        // The flag must not be null, because a switch on a null String throws a
        // NullPointerException. A flag outside "1" to "5" does nothing.
        String flag = form.getFormStatusFlag();
        switch (flag) {
            case "1":
                Intent intent = new Intent(EnrollmentListActivity.this,EnrollmentFormActivity.class);
                intent.putExtra("form", new Gson().toJson(form));
                // Only pending forms are started for a result, since only the form screen can
                // return the submitted code handled in onActivityResult.
                startActivityForResult(intent,REQUEST_CODE_ENROLLMENT_FORM_ACTIVITY);
                break;
            case "2":
            case "3":
            case "4":
                // Flags 2, 3 and 4 (submitted, approved and rejected in the adapter's labels) all
                // show the read-only thank-you page, which gets the form as JSON.
                Intent thankyoupage_intent = new Intent(EnrollmentListActivity.this,EnrollmentThankYouPageActivity.class);
                thankyoupage_intent.putExtra("form", new Gson().toJson(form));
                startActivity(thankyoupage_intent);
                break;
            case "5":
                // An expired form (flag 5) cannot be opened; it only shows the expiry description
                // with an OK button.
                AlertDialog.Builder builder = new AlertDialog.Builder(EnrollmentListActivity.this);
                builder.setMessage(MyUtils.getString(EnrollmentListActivity.this,"mpf_status_expired_desc","",MyUtils.getLanguage(EnrollmentListActivity.this)));
                builder.setPositiveButton(MyUtils.getString(EnrollmentListActivity.this,"ok1","",MyUtils.getLanguage(EnrollmentListActivity.this)), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
                break;
        }
    }
}
