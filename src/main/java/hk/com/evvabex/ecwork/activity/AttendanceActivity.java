/*
 * Runs the attendance screen: a header with the user's name, company and photo, a live clock
 * driven by ServerSystemTime, the last punch fetched from the server, and clock-in and clock-out
 * actions that pass a ClockRecord to bleScanner.start. onCreate wires the views and sends
 * UpdateLastPunchInfo and UpdateExceptionDesc on the shared Volley requestQueue.
 * UpdateLastPunchInfo then calls UpdatePunchRecords with the returned duty date, which fills
 * punchData and enables the log button; that button shows getPunchLog in a dialog. The screen
 * switches between a button list and a clock-in/out panel, and the back and home handlers switch
 * back. Most actions do nothing while bleScanner.isBackable() returns false.
 */
package hk.com.evvabex.ecwork.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.activity.attendance.DataConversionFunctions;
import hk.com.evvabex.ecwork.base.BaseActivity;
import hk.com.evvabex.ecwork.blescanner.Scanner;
import hk.com.evvabex.ecwork.records.BranchList;
import hk.com.evvabex.ecwork.records.ExceptionList;
import hk.com.evvabex.ecwork.utils.CircleBitmapTransformation;
import hk.com.evvabex.ecwork.utils.EncryptUtil;
import hk.com.evvabex.ecwork.utils.MyUtils;
import hk.com.evvabex.ecwork.utils.OnSysTimeUpdateListener;
import hk.com.evvabex.ecwork.utils.SSLCertUtils;
import hk.com.evvabex.ecwork.utils.ServerSystemTime;
import hk.com.evvabex.ecwork.utils.records.ClockRecord;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;

/**
 * Callbacks and onClick-style handlers all touch the same view fields, so every view lookup
 * happens in onCreate before any user interaction can reach them.
 */
public class AttendanceActivity extends BaseActivity {

    private GoogleApiClient googleApiClient;

    private Scanner bleScanner;

    private String selectedLanguage;

    private TextView textViewLastPunch;
    private TextView textViewStatus;
    private TextView textViewBranchCode;
    private Button btnClockInOut;
    private TextView textViewLastPunchLabel;
    private TextView textViewBranchCodeLabel;
    private TextView textViewDutyDateLabel;
    private TextView textViewStatusLabel;
    private Button btnEnquiry;
    private Button btnHistoryApproval;
    public static final String NO_CLOCK = "N";
    /**
     * Static, so the value is shared by every instance of this activity; onCreate resets it to
     * NO_CLOCK each time the screen is built.
     */
    public static String lastClockState =NO_CLOCK;
    /**
     * Filled from the branchCode of the first record in the last-punch response; stays null until
     * that response arrives.
     */
    public String startBranchCode;

    private static int PERMISSION_REQUEST_CODE = 1;
    protected ProgressBar progressBar;
    private Button btnDutyDate;
    private Button btnClockIn;
    private Button btnClockOut;
    private ScrollView attendBtnsView;
    private LinearLayout attendClockInOutLayout;
    /**
     * Records array from UpdatePunchRecords; getPunchLog reads it when the log dialog opens.
     */
    private JSONArray punchData;
    private ImageButton punchLogBtn;
    private Button btnCheckOK;
    /**
     * Built in onCreate with the HurlStack from SSLCertUtils, shared by all three server calls,
     * and stopped in onDestroy.
     */
    private RequestQueue requestQueue;
    /**
     * Kept in a field so onDestroy can unregister the same listener instance it registered.
     */
    private OnSysTimeUpdateListener sysTimeListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        selectedLanguage = MyUtils.getLanguage(getBaseContext());

        setContentView(R.layout.attendance_tab_1);

        // Initialised before anything below calls addOnSysTimeUpdateListener or getSysCalendar.
        ServerSystemTime.initialize(this);

        // Must exist before UpdateLastPunchInfo and UpdateExceptionDesc run, because both add
        // their requests to this queue.
        requestQueue = Volley.newRequestQueue(getBaseContext(), SSLCertUtils.getHurlStack(getBaseContext()));
        updateHeaderView();

        // Volley delivers responses later on the main thread, after onCreate returns, so the text
        // views assigned further down are set by the time these callbacks use them.
        UpdateLastPunchInfo();
        UpdateExceptionDesc();

        punchLogBtn = (ImageButton) findViewById(R.id.attendance_punch_log_btn);
        // Stays disabled until UpdatePunchRecords gets a response, so the dialog is not opened
        // before any punch data has been requested.
        punchLogBtn.setEnabled(false);
        punchLogBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog reuses the ecwork_logo layout and puts the punch log into its
                // logo_text view. Because it is not cancelable, only the OK button dismisses it.
                final Dialog dialog = new Dialog(AttendanceActivity.this);

                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);

                dialog.setContentView(R.layout.ecwork_logo);
                TextView text = dialog.findViewById(R.id.logo_text);
                text.setText(getPunchLog());

                btnCheckOK = (Button) dialog.findViewById(R.id.btn_check_ok);

                btnCheckOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });

        attendClockInOutLayout = (LinearLayout) findViewById(R.id.attendance_clockInOut_layout);
        attendBtnsView = (ScrollView) findViewById(R.id.attendance_btns_container);

        textViewLastPunch = (TextView) findViewById(R.id.attendance_last_punch_text);
        textViewLastPunchLabel = (TextView) findViewById(R.id.attendance_last_punch_label);
        // Unlike the other labels, this one is a fixed string and is not looked up through
        // MyUtils.getString with the selected language.
        textViewLastPunchLabel.setText("Last clock");
        textViewBranchCode = (TextView) findViewById(R.id.attendance_branchCode_text);
        textViewBranchCodeLabel = (TextView) findViewById(R.id.attendance_branchCode_label);
        String value = MyUtils.getString(getBaseContext(), "attendance_branchcode", "", selectedLanguage);
        textViewBranchCodeLabel.setText(value);

        textViewDutyDateLabel = (TextView) findViewById(R.id.attendance_dutyDate_label);
        value = MyUtils.getString(getBaseContext(), "attendance_dutydate", "", selectedLanguage);
        textViewDutyDateLabel.setText(value);

        textViewStatus =(TextView) findViewById(R.id.attendance_status_text);
        textViewStatusLabel =(TextView)findViewById(R.id.attendance_status_label);
        value = MyUtils.getString(getBaseContext(), "attendance_status", "", selectedLanguage);
        textViewStatusLabel.setText(value);

        btnClockInOut = (Button)findViewById(R.id.attendance_clockInOut_btn);
        value = MyUtils.getString(getBaseContext(), "attendance_clock_inout", "", selectedLanguage);
        btnClockInOut.setText(value);

        btnClockIn = (Button) findViewById(R.id.attendance_clockIn_btn);
        value = MyUtils.getString(getBaseContext(), "attendance_clock_in", "", selectedLanguage);
        btnClockIn.setText(value);

        btnClockOut = (Button) findViewById(R.id.attendance_clockOut_btn);
        value = MyUtils.getString(getBaseContext(), "attendance_clock_out", "", selectedLanguage);
        btnClockOut.setText(value);

        btnEnquiry = (Button)findViewById(R.id.attendance_enquiry_btn);
        value = MyUtils.getString(getBaseContext(), "attendance_enquiry", "", selectedLanguage);
        btnEnquiry.setText(value);

        btnHistoryApproval = (Button)findViewById(R.id.attendance_historyApproval_btn);
        value = MyUtils.getString(getBaseContext(), "attendance_history_approval", "", selectedLanguage);
        btnHistoryApproval.setText(value);

        btnDutyDate  = (Button)findViewById(R.id.attendance_dutyDate_btn);

        progressBar = (ProgressBar) findViewById(R.id.progress_loading_bar);

        String attendance = MyUtils.getString(getBaseContext(), "attendance", "", selectedLanguage);
        configToolBar(attendance);

        // Without attendanceEditControl, hideButton(1) shows the clock, enquiry and approval
        // buttons. With it, hideButton(3) hides enquiry and approval and leaves the clock button
        // as the layout set it.
        if (!MyUtils.getUserInfoBoolean(this, "attendanceEditControl")) {
            hideButton(1);
        } else {
            hideButton(3);
        }

        bleScanner = new Scanner(this);
        // Resets the shared static so a previous instance's state does not carry into this screen.
        lastClockState = NO_CLOCK;
        final TextView textViewTimeHrMin = (TextView)findViewById(R.id.attendance_time_Hr_Min);
        final TextView textViewTimeSec = (TextView)findViewById(R.id.attendance_time_Sec);
        final TextView textViewTimeAmPm = (TextView)findViewById(R.id.attendance_time_AM_PM);
        // The clock uses 24-hour HOUR_OF_DAY, so no AM/PM marker is needed.
        textViewTimeAmPm.setVisibility(View.GONE);
        final TextView textViewTimeDate = (TextView)findViewById(R.id.attendance_time_date);
        BranchList.getBranchList(this);
        // The update is posted through runOnUiThread so the text views are changed on the main
        // thread, whichever thread delivers the time.
        ServerSystemTime.addOnSysTimeUpdateListener(sysTimeListener = new OnSysTimeUpdateListener() {

            @Override
            public void OnSysTimeUpdate(final Calendar sysTime) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (textViewTimeDate != null) {
                            textViewTimeDate.setText("" + new SimpleDateFormat("EEE dd, MMM yyyy", Locale.getDefault()).format(sysTime.getTime()).toUpperCase());
                        }
                        if (textViewTimeHrMin != null) {
                            // Hour and minute are each zero-padded below 10, so 9 h 5 min shows as
                            // "09:05" and 14 h 30 min as "14:30".
                            textViewTimeHrMin.setText("" + (sysTime.get(Calendar.HOUR_OF_DAY) < 10 ? ("0" + sysTime.get(Calendar.HOUR_OF_DAY)) : sysTime.get(Calendar.HOUR_OF_DAY)) + ":" + (sysTime.get(Calendar.MINUTE) < 10 ? ("0" + sysTime.get(Calendar.MINUTE)) : sysTime.get(Calendar.MINUTE)) );
                        }
                        if (textViewTimeSec != null) {
                            textViewTimeSec.setText("" + (sysTime.get(Calendar.SECOND) < 10 ? ("0" + sysTime.get(Calendar.SECOND)) : sysTime.get(Calendar.SECOND)));
                        }
                    }
                });
            }
        });

        btnDutyDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // While the scanner reports it cannot be left, the duty-date picker does not open.
                if (!bleScanner.isBackable()) {
                    return;
                }

                final Calendar c = ServerSystemTime.getSysCalendar();
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                builder.setTitle(MyUtils.getString(getBaseContext(), "attendance_dutydate", "", selectedLanguage));

                // Offer yesterday and today as duty dates
                String[] types = new String[2];
                // Today is formatted before c.add moves c back one day, so types holds yesterday
                // then today; add also handles month and year rollover.
                String today = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
                c.add(Calendar.DATE, -1);
                types[0] =  new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
                types[1] = today;
                final String[] finalTypes = types;
                // The chosen date becomes the button text, which ClockInOnClick and
                // ClockOutOnClick later read as the duty date.
                builder.setItems(types, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ((Button) v).setText(finalTypes[which]);
                    }
                });
                builder.show();
            }
        });
}

    public void onResume() {
        super.onResume();
    }

    /**
     * Fills the header from stored user info. A non-blank photo URL is loaded through Glide with a
     * circular crop, using img_profile as both placeholder and error image. A blank URL sets
     * img_profile directly.
     */
    private void updateHeaderView() {

        TextView usernameTextView = (TextView) findViewById(R.id.attendance_header_username_textView);
        usernameTextView.setText(MyUtils.getUserInfo(this, "username"));

        TextView companyTextView = (TextView) findViewById(R.id.attendance_header_company_textView);
        companyTextView.setText(MyUtils.getUserInfo(this, "companyName"));

        ImageView imageView = (ImageView) findViewById(R.id.attendance_header_username_imageView);

        if (imageView != null) {
            String photoUrl = MyUtils.getUserInfo(this,"photoURL");
            if (StringUtils.isNotBlank(photoUrl)) {
                try {
                    Glide.with(this)
                            .load(photoUrl)
                            .apply(RequestOptions
                                    .bitmapTransform(new CircleBitmapTransformation())
                                    .error(R.mipmap.img_profile)
                                    .placeholder(R.mipmap.img_profile))
                            .into(imageView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                imageView.setImageResource(R.mipmap.img_profile);
            }
        }
    }

    public String getStartBranchCode() {
        return startBranchCode;
    }
    /**
     * Fetches exception descriptions with a GET request. A non-empty array is stored through
     * ExceptionList.setExceptionDesc using the application context. An empty array leaves the
     * stored data as it is, and network errors are ignored.
     */
    public void UpdateExceptionDesc() {

        final String url = "https://attendance-server.example:8888/getExceptionDesc";
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, url, null, new Response.Listener<JSONArray>() {

            @Override
            public void onResponse(final JSONArray response) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            if (response.length() > 0) {
                                ExceptionList.setExceptionDesc(getApplicationContext(),response);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        requestQueue.add(request);

    }

    /**
     * Each time the clock panel opens, the duty date is reset to today's server date, so an
     * earlier pick from the date dialog does not carry over.
     */
    public void ClockInOutOnClick(View v) {

        btnDutyDate.setText(new SimpleDateFormat("yyyy-MM-dd").format(ServerSystemTime.getSysCalendar().getTime()));

        attendClockInOutLayout.setVisibility(View.VISIBLE);
        attendBtnsView.setVisibility(View.GONE);

    }

    /**
     * Builds and connects a location client only when none exists. It then checks the device
     * settings against a high-accuracy request with a 30 s interval and a 5 s fastest interval.
     * setAlwaysShow asks for the settings dialog to be shown when a fix is possible.
     */
    private void turnGPSOn2(){

        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(getApplicationContext())
                    .addApi(LocationServices.API).build();
            googleApiClient.connect();

            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(30 * 1000);
            locationRequest.setFastestInterval(5 * 1000);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                    .addLocationRequest(locationRequest);

            builder.setAlwaysShow(true);

            PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
            result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(LocationSettingsResult result) {
                    final Status status = result.getStatus();
                    result.getLocationSettingsStates();
                    switch (status.getStatusCode()) {
                        case LocationSettingsStatusCodes.SUCCESS:
                            break;
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            // Location settings are not satisfied. Show the user a dialog to
                            // upgrade location settings
                            try {
                                // Show the dialog by calling startResolutionForResult()
                                status.startResolutionForResult(AttendanceActivity.this, 1000);
                            } catch (Exception e) {
                                // Ignore the error.
                            }
                            break;
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            // Location settings are not satisfied. However, we have no way
                            // to fix the settings so we won't show the dialog.
                            break;
                    }
                }
            });
        }
        googleApiClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }


    /**
     * Builds a clock-in record with inOut "I" and the duty date currently shown on the button,
     * then hands it to the scanner. Nothing happens while the scanner is busy.
     */
    public void ClockInOnClick(View v) {
        if (!bleScanner.isBackable()) {
            return;
        }
        ClockRecord clockRecord = new ClockRecord();
        clockRecord.setInOut("I");
        clockRecord.setDutyDate(btnDutyDate.getText().toString());
        bleScanner.start(clockRecord);
    }

    /**
     * Same as ClockInOnClick but marks the record "O" for clock-out.
     */
    public void ClockOutOnClick(View v) {
        if (!bleScanner.isBackable()) {
            return;
        }
        ClockRecord clockRecord = new ClockRecord();
        clockRecord.setInOut("O");
        clockRecord.setDutyDate(btnDutyDate.getText().toString());
        bleScanner.start(clockRecord);
    }

    /**
     * Opens the enquiry screen, unless the scanner is not backable.
     */
    public void EnquiryOnClick(View v) {
        if (!bleScanner.isBackable()) {
            return;
        }
        startActivity(new Intent(this, EnquiryActivity.class));

    }

    /**
     * Opens the history approval screen, unless the scanner is not backable.
     */
    public void ApprovalOnClick(View v) {

        if (!bleScanner.isBackable()) {
            return;
        }
        startActivity(new Intent(this, HistoryApprovalActivity.class));

    }

    /**
     * Releases the scanner, unregisters the clock listener, and stops the request queue so pending
     * callbacks are not delivered after the activity is gone.
     */
    public void onDestroy() {
        super.onDestroy();
        bleScanner.DestroyScanner();
        ServerSystemTime.removeOnSysTimeUpdateListener(sysTimeListener);
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                switch (requestCode) {

                    case 1:
                        // If request is cancelled, the result arrays are empty.
                        if (grantResults.length > 0) {
                            final int grantResult = grantResults[0];
                        }
                        break;
                }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // VERSION.SDK is a string, so it is parsed before the comparison. Only the first press of
        // the back key goes to onBackPressed, so the panel-switching logic there applies. Repeated
        // presses and other keys go to the default handler.
        if (Integer.parseInt(android.os.Build.VERSION.SDK) > 5
                && keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode,event);
    }

    @Override
    public void onBackPressed() {
        // Back first closes the clock panel and returns to the button list. Otherwise the scanner
        // is destroyed only when isBackable is true, and super.onBackPressed runs in both cases.
        if (attendClockInOutLayout.getVisibility() == View.VISIBLE) {
            attendClockInOutLayout.setVisibility(View.GONE);
            attendBtnsView.setVisibility(View.VISIBLE);
        } else {
            if (bleScanner.isBackable()) {
                bleScanner.DestroyScanner();
            }
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar home button also closes the clock panel first. When the panel is hidden and
        // the scanner is not backable, the event is consumed so the default up handling does not
        // run.
        if (item.getItemId() == android.R.id.home) {
            if (attendClockInOutLayout.getVisibility() == View.VISIBLE) {
                attendClockInOutLayout.setVisibility(View.GONE);
                attendBtnsView.setVisibility(View.VISIBLE);
                return true;
            } else {
                if (!bleScanner.isBackable()) {
                    return true;
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Type 1 shows all three main buttons, type 2 hides enquiry and shows approval, and type 3
     * hides both. Types 2 and 3 leave btnClockInOut unchanged, and any other value changes
     * nothing.
     */
    public void hideButton(int hideType){

        switch (hideType) {
            case 1:
                btnClockInOut.setVisibility(View.VISIBLE);
                btnEnquiry.setVisibility((View.VISIBLE));
                btnHistoryApproval.setVisibility(View.VISIBLE);
                break;
            case 2:
                btnEnquiry.setVisibility(View.GONE);
                btnHistoryApproval.setVisibility(View.VISIBLE);
                break;
            case 3:
                btnEnquiry.setVisibility(View.GONE);
                btnHistoryApproval.setVisibility(View.GONE);
                break;
        }

    }

    /**
     * Gives other code access to the loading bar found in onCreate.
     */
    public ProgressBar getProgressBar() {
        return progressBar;
    }

    /**
     * The path carries subscriberID, companyID and userID, each encrypted and then URL-encoded.
     * Only the first element of the response is used. An empty array makes getJSONObject(0) throw,
     * the exception is caught, and the views keep their current text.
     */
    public void UpdateLastPunchInfo() {
        final String url = "https://attendance-server.example:8888/getLastPunchInfo/" +
                URLEncoder.encode(EncryptUtil.encrypt(MyUtils.getUserInfo(this, "subscriberID"))) + "/" +
                URLEncoder.encode(EncryptUtil.encrypt(MyUtils.getUserInfo(this, "companyID"))) + "/" +
                URLEncoder.encode(EncryptUtil.encrypt(MyUtils.getUserInfo(this, "userID")));

        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, url, null, new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(final JSONArray response) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    if (response != null) {
                                        // shiftTime is parsed once and supplies both the date
                                        // shown as last clock and the HH:mm time in the status
                                        // line.
                                        Calendar StrDate = DataConversionFunctions.StrDateToCalendar(response.getJSONObject(0).getString("shiftTime"));
                                        textViewLastPunch.setText("" + new SimpleDateFormat("yyyy-MM-dd").format(StrDate.getTime()));

                                        startBranchCode = response.getJSONObject(0).getString("branchCode");
                                        textViewBranchCode.setText(response.getJSONObject(0).getString("branchCode"));
                                        // inOut "I" selects the clock-in text, and any other value
                                        // selects clock-out. For example, "I" with a shift time of
                                        // 08:30 shows the clock-in text, the "at" text and
                                        // "08:30".
                                        textViewStatus.setText("" + ((response.getJSONObject(0).getString("inOut")).equals("I") ? MyUtils.getString(getBaseContext(), "attendance_clock_in", "", selectedLanguage) : MyUtils.getString(getBaseContext(), "attendance_clock_out", "", selectedLanguage)) + " " + MyUtils.getString(getBaseContext(), "attendance_at", "", selectedLanguage) + " " + new SimpleDateFormat("HH:mm").format(StrDate.getTime()));
                                        // Chains the punch-record request with this record's duty
                                        // date; that response is what enables the log button.
                                        UpdatePunchRecords(response.getJSONObject(0).getString("dutyDate"));
                                    } else {
                                        textViewLastPunch.setText("");
                                        textViewBranchCode.setText("");
                                        textViewStatus.setText("");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
        requestQueue.add(request);
    }

    /**
     * Uses the same three encrypted path segments as UpdateLastPunchInfo, and appends dutyDate
     * unencoded. The handler updates views directly because Volley delivers on the main thread.
     * The button is enabled even when the response is null, in which case punchData keeps its
     * earlier value.
     */
    public void UpdatePunchRecords(String dutyDate) {
        final String url = "https://attendance-server.example:8888/getPunchRecordsByDutyDate/" +
                URLEncoder.encode(EncryptUtil.encrypt(MyUtils.getUserInfo(this, "subscriberID"))) + "/" +
                URLEncoder.encode(EncryptUtil.encrypt(MyUtils.getUserInfo(this, "companyID"))) + "/" +
                URLEncoder.encode(EncryptUtil.encrypt(MyUtils.getUserInfo(this, "userID"))) + "/" +
                dutyDate;

        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, url, null, new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(final JSONArray response) {
                        try {
                            if (response != null) {
                                punchData = response;
                            }
                            punchLogBtn.setEnabled(true);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
        requestQueue.add(request);
    }

    /**
     * Builds a fixed-width text table: a header line, then one line per record in punchData with a
     * number, date, time, branch and action. If punchData is null, or a record fails to parse, the
     * exception is caught and the text built so far is returned, which may be just the header.
     */
    private String getPunchLog() {

        String log = "   No.    Date               Time       Branch    Action\n";

        try {

            for (int i = 0; i < punchData.length(); i++) {
                log += "   ";
                int index = i+1;

                // Numbers 1 to 9 are zero-padded and larger ones get a "#" prefix, so the first
                // row reads "01" and the tenth reads "#10".
                if (index >= 1 && index <= 9)
                    log += "0" + index;
                else
                    log += "#" + index;

                Calendar StrDate = DataConversionFunctions.StrDateToCalendar(punchData.getJSONObject(i).getString("shiftTime"));
                log += "      " + new SimpleDateFormat("yyyy-MM-dd").format(StrDate.getTime());
                log += "   " + new SimpleDateFormat("HH:mm").format(StrDate.getTime());
                log += "      " + punchData.getJSONObject(i).getString("branchCode");
                // inOut "I" prints "In", and any other value prints "Out".
                log += "            " + ((punchData.getJSONObject(i).getString("inOut")).equals("I") ? "In" : "Out");
                log += "\n";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return log;
    }
}
