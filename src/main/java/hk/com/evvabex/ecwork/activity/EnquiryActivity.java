/*
 * Shows one user's attendance records and totals for a date range chosen with two date buttons.
 * onCreate wires the views and runs a first search for the server's current day. The search
 * button, swipe refresh and that first search each call LoadDataFromDB and DataSearchingFromDB.
 * These send two GET requests on one Volley queue, keyed by encrypted subscriber, company and user
 * IDs and the two button texts. The list request fills the ListView through EnquiryTab1Adapter and
 * drives the progress bar, while the summary request fills seven total fields, turning minute sums
 * into HH:mm. While the progress bar is visible every touch is swallowed, so no new search can
 * start mid-load.
 */
package hk.com.evvabex.ecwork.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;

import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.activity.attendance.DataConversionFunctions;
import hk.com.evvabex.ecwork.activity.attendance.EnquiryTab1Adapter;
import hk.com.evvabex.ecwork.activity.attendance.EnquiryTab1Item;
import hk.com.evvabex.ecwork.activity.attendance.IDataLoading;
import hk.com.evvabex.ecwork.base.BaseActivity;
import hk.com.evvabex.ecwork.utils.EncryptUtil;
import hk.com.evvabex.ecwork.utils.MyUtils;
import hk.com.evvabex.ecwork.utils.SSLCertUtils;
import hk.com.evvabex.ecwork.utils.ServerSystemTime;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements IDataLoading through LoadDataFromDB and passes itself, with the progress bar, to each
 * EnquiryTab1Adapter it builds.
 */
public class EnquiryActivity extends BaseActivity implements IDataLoading {

    /**
     * One Volley queue shared by the list and summary requests; created in onCreate and stopped in
     * onDestroy.
     */
    private RequestQueue requestQueue;
    private ProgressBar progressBar;
    private TextView noDataFoundLabel;
    /**
     * Language code read once in onCreate; every label text is looked up through MyUtils.getString
     * with it.
     */
    String selectedLanguage;
    SwipeRefreshLayout swipeRefreshLayout;

    ImageButton imageBtnSearch;
    ImageButton infoBtn;

    TextView textViewDuty;
    TextView textViewWorkedHour;
    TextView textViewPlanHour;
    TextView textViewLate;
    TextView textViewShort;
    TextView textViewOT;
    TextView textViewDayOff;

    TextView textViewDutyTitle;
    TextView textViewWorkedHourTitle;
    TextView textViewPlanHourTitle;
    TextView textViewLateTitle;
    TextView textViewShortTitle;
    TextView textViewOTTitle;
    TextView textViewDayOffTitle;

    ListView listView;

    TextView textViewSearchFromLabel;
    TextView textViewSearchToLabel;

    /**
     * The button texts are the search range itself, in yyyy-MM-dd form. They are read back to
     * build both request URLs, to seed the date picker and to compare dates in CompareDate, so any
     * text set on them must keep that format.
     */
    Button btnSearchDateFrom;
    Button btnSearchDateTo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enquiry_tab_1);

        // Built from the base context with the HTTP stack from SSLCertUtils, so both requests go
        // through that stack.
        requestQueue = Volley.newRequestQueue(getBaseContext(), SSLCertUtils.getHurlStack(getBaseContext()));

        selectedLanguage = MyUtils.getLanguage(this.getBaseContext());

        // The toolbar gets the localized enquiry title, the localized add label and a listener
        // that opens AttendanceAddActivity.
        this.configToolBar(MyUtils.getString(this.getBaseContext(), "attendance_enquiry", "", selectedLanguage),
                MyUtils.getString(this.getBaseContext(), "attendance_add", "", selectedLanguage),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(view.getContext(), AttendanceAddActivity.class));
                    }
                });

        noDataFoundLabel = (TextView) findViewById(R.id.no_data_found_label);
        noDataFoundLabel.setText(MyUtils.getString(this.getBaseContext(), "attendance_no_record", "", selectedLanguage));

        listView = (ListView) findViewById(R.id.enquiry_tab_listLayout);

        textViewSearchFromLabel = (TextView) findViewById(R.id.enquiry_tab_search_from_label);
        textViewSearchFromLabel.setText(MyUtils.getString(this.getBaseContext(), "attendance_from", "", selectedLanguage));

        textViewSearchToLabel = (TextView) findViewById(R.id.enquiry_tab_search_to_label);
        textViewSearchToLabel.setText(MyUtils.getString(this.getBaseContext(), "attendance_to", "", selectedLanguage));

        // Default Date From and Date To = today (server time)
        Calendar sysCal = ServerSystemTime.getSysCalendar();
        sysCal.add(Calendar.DATE, 0);
        btnSearchDateFrom = (Button) findViewById(R.id.enquiry_tab_search_from_btn);
        // Both buttons start on the same server day, so the first search covers exactly one day.
        btnSearchDateFrom.setText(new SimpleDateFormat("yyyy-MM-dd").format(sysCal.getTime()));
        btnSearchDateFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current text is passed so the picker opens on the shown date and its
                // listener can tell whether the month changed.
                String selectedDate = ((Button) view).getText().toString();
                datePicker(view, selectedDate);
            }
        });

        btnSearchDateTo = (Button) findViewById(R.id.enquiry_tab_search_to_btn);
        btnSearchDateTo.setText(new SimpleDateFormat("yyyy-MM-dd").format(sysCal.getTime()));
        btnSearchDateTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String selectedDate = ((Button) view).getText().toString();
                datePicker(view, selectedDate);
            }
        });

        imageBtnSearch = (ImageButton) findViewById(R.id.enquiry_tab_search_btn);
        imageBtnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Searching only when the progress bar is hidden keeps a new search from starting
                // while the list request is still pending.
                if(progressBar.getVisibility() == View.GONE) {
                    // The list request clears the list first; the summary request runs alongside
                    // it on the same queue, and neither waits for the other.
                    LoadDataFromDB(listView);
                    DataSearchingFromDB();
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        });

        //Loading mask when search
        progressBar = (ProgressBar) findViewById(R.id.progress_loading_bar);

        // progressBar must be found before this call, since LoadDataFromDB shows it at once. The
        // summary fields are assigned further down, which still works because Volley delivers
        // responses on the main thread, and so only after onCreate returns.
        LoadDataFromDB(listView);
        DataSearchingFromDB();

        textViewDuty = (TextView) findViewById(R.id.enquiry_tab_duty_text);
        textViewWorkedHour = (TextView) findViewById(R.id.enquiry_tab_workHour_text);
        textViewPlanHour = (TextView) findViewById(R.id.enquiry_tab_planHour_text);
        textViewLate = (TextView) findViewById(R.id.enquiry_tab_late_text);
        textViewShort = (TextView) findViewById(R.id.enquiry_tab_short_text);
        textViewOT = (TextView) findViewById(R.id.enquiry_tab_overTime_text);
        textViewDayOff = (TextView) findViewById(R.id.enquiry_tab_dayOff_text);

        textViewDutyTitle = (TextView) findViewById(R.id.enquiry_tab_duty_title);
        textViewDutyTitle.setText(MyUtils.getString(this.getBaseContext(), "attendance_duty", "", selectedLanguage));
        textViewWorkedHourTitle = (TextView) findViewById(R.id.enquiry_tab_workHour_title);
        textViewWorkedHourTitle.setText(MyUtils.getString(this.getBaseContext(), "attendance_work_hour", "", selectedLanguage));
        textViewPlanHourTitle = (TextView) findViewById(R.id.enquiry_tab_planHour_title);
        textViewPlanHourTitle.setText(MyUtils.getString(this.getBaseContext(), "attendance_plan_hour", "", selectedLanguage));
        textViewLateTitle = (TextView) findViewById(R.id.enquiry_tab_late_title);
        textViewLateTitle.setText(MyUtils.getString(this.getBaseContext(), "attendance_late", "", selectedLanguage));
        textViewShortTitle = (TextView) findViewById(R.id.enquiry_tab_short_title);
        textViewShortTitle.setText(MyUtils.getString(this.getBaseContext(), "attendance_short", "", selectedLanguage));
        textViewOTTitle = (TextView) findViewById(R.id.enquiry_tab_overTime_title);
        textViewOTTitle.setText(MyUtils.getString(this.getBaseContext(), "attendance_overtime", "", selectedLanguage));
        textViewDayOffTitle = (TextView) findViewById(R.id.enquiry_tab_dayOff_title);
        textViewDayOffTitle.setText(MyUtils.getString(this.getBaseContext(), "attendance_dayoff", "", selectedLanguage));

        //Info button
        infoBtn = (ImageButton) findViewById(R.id.enquiry_tab_info_btn);
        infoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The legend dialog is inflated fresh on each click. Its five rows get localized
                // texts for the white, green and orange status indicators and for the add and
                // modify marks.
                EnquiryActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //set dialog layout
                        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(EnquiryActivity.this);
                        View view = LayoutInflater.from(EnquiryActivity.this)
                                .inflate(R.layout.enquiry_info_dialog, null);
                        // One variable is reused for each legend row in turn.
                        TextView mTextView = null;

                        mTextView = (TextView) view.findViewById(R.id.enquiry_info_notYetConfirmed);
                        mTextView.setText(MyUtils.getString(EnquiryActivity.this.getBaseContext(), "attendance_indicator_white", "", selectedLanguage));

                        mTextView = (TextView) view.findViewById(R.id.enquiry_info_Confirmed);
                        mTextView.setText(MyUtils.getString(EnquiryActivity.this.getBaseContext(), "attendance_indicator_green", "", selectedLanguage));

                        mTextView = (TextView) view.findViewById(R.id.enquiry_info_reConfirmed);
                        mTextView.setText(MyUtils.getString(EnquiryActivity.this.getBaseContext(), "attendance_indicator_orange", "", selectedLanguage));

                        mTextView = (TextView) view.findViewById(R.id.enquiry_info_addRecord);
                        mTextView.setText(MyUtils.getString(EnquiryActivity.this.getBaseContext(), "attendance_indicator_add", "", selectedLanguage));

                        mTextView = (TextView) view.findViewById(R.id.enquiry_info_modifyRecord);
                        mTextView.setText(MyUtils.getString(EnquiryActivity.this.getBaseContext(), "attendance_indicator_modify", "", selectedLanguage));

                        dlgBuilder.setView(view);
                        // No buttons are added; the dialog is closed by cancelling it.
                        dlgBuilder.setCancelable(true);
                        dlgBuilder.show();
                    }
                });
            }
        });

        //refreshLayout
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.enquiry_tab_refresh);
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // The swipe spinner is hidden at once. Progress during the reload is shown
                        // by the progress bar instead, which also blocks touches until the list
                        // request ends.
                        swipeRefreshLayout.setRefreshing(false);
                        LoadDataFromDB(listView);
                        DataSearchingFromDB();
                    }
                }
        );
    }//onCreate

    @Override
    public void LoadDataFromDB(final View view){

        listView.setAdapter(null);
        progressBar.setVisibility(View.VISIBLE);
        noDataFoundLabel.setVisibility(View.GONE);

        RequestQueue requestQueue = this.requestQueue;

        // The three IDs are encrypted and then URL-encoded, so reserved characters in the
        // encrypted text cannot split or alter the path segments; the two dates are appended as
        // raw yyyy-MM-dd text.
        String url = "https://timesheet.example:8888/getAttendanceDtl/" +
                URLEncoder.encode(EncryptUtil.encrypt(MyUtils.getUserInfo(this, "subscriberID"))) + "/" +
                URLEncoder.encode(EncryptUtil.encrypt(MyUtils.getUserInfo(this, "companyID"))) + "/" +
                URLEncoder.encode(EncryptUtil.encrypt(MyUtils.getUserInfo(this, "userID"))) + "/" +
                btnSearchDateFrom.getText() + "/" +
                btnSearchDateTo.getText();

        JsonArrayRequest arrayRequest = new JsonArrayRequest(com.android.volley.Request.Method.GET, url, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray jsonArray) {
                        // Each array element becomes one EnquiryTab1Item, kept in server order.
                        LinkedList<EnquiryTab1Item> list = new LinkedList<EnquiryTab1Item>();
                        EnquiryTab1Item enquiryTab1Item = null;
                        JSONObject jsonObject = null;
                        try {
                            for (int i = 0; i < jsonArray.length(); i++) {

                                jsonObject = jsonArray.getJSONObject(i);
                                enquiryTab1Item = new EnquiryTab1Item(jsonObject);

                                list.add(enquiryTab1Item);
                            }
                            // An empty array shows the no-record label and leaves the list with no
                            // adapter, since it was cleared before the request.
                            if(list.size() == 0){
                                noDataFoundLabel.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                return;
                            }

                            // The adapter also serves as the row click listener and receives this
                            // activity and the progress bar.
                            EnquiryTab1Adapter enquiryTab1Adapter = new EnquiryTab1Adapter(EnquiryActivity.this, R.layout.enquiry_tab_1_item,
                                    list, EnquiryActivity.this, progressBar);
                            ((ListView) view).setAdapter(enquiryTab1Adapter);
                            ((ListView) view).setOnItemClickListener(enquiryTab1Adapter);
                            ((ListView) view).deferNotifyDataSetChanged();
                            progressBar.setVisibility(View.GONE);
                        } catch (Exception e) {
                            // If an element fails to parse, no adapter is set and the no-record
                            // label stays hidden; only the progress bar is cleared, so touches
                            // work again.
                            e.printStackTrace();
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any network or parse error reported by Volley is shown as no records and lifts
                // the touch block.
                noDataFoundLabel.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        });

        requestQueue.add(arrayRequest);
    }

    /**
     * Requests the totals for the same IDs and range and fills the seven summary fields. It never
     * touches the progress bar, so its result can land before or after the list.
     */
    public void DataSearchingFromDB(){
        RequestQueue summaryRequestQueue = requestQueue;

        String summaryURL = "https://timesheet.example:8888/getAttendanceSummary/" +
                URLEncoder.encode(EncryptUtil.encrypt(MyUtils.getUserInfo(this, "subscriberID"))) + "/" +
                URLEncoder.encode(EncryptUtil.encrypt(MyUtils.getUserInfo(this, "companyID"))) + "/" +
                URLEncoder.encode(EncryptUtil.encrypt(MyUtils.getUserInfo(this, "userID"))) + "/" +
                btnSearchDateFrom.getText().toString() + "/" +
                btnSearchDateTo.getText().toString();

        JsonArrayRequest arrayRequest = new JsonArrayRequest(com.android.volley.Request.Method.GET, summaryURL, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray jsonArray) {
                        try {
                            // Only the first element is read; time totals arrive as minute sums.
                            if(jsonArray.length() != 0) {
                                // dutyDaysSum is read as a double and truncated, so 4.5 shows as
                                // 4.
                                textViewDuty.setText((int) jsonArray.getJSONObject(0).getDouble("dutyDaysSum") + "");

                                // Minutes become whole hours plus remaining minutes: a sum of
                                // 135.0 gives 135 / 60 = 2.25, cast to 2, and 135 % 60 = 15, shown
                                // as 02:15. Fractions of a minute are dropped by the cast.
                                int workingHour = (int)(jsonArray.getJSONObject(0).getDouble("minWorkedSum") / 60);
                                int workingMin = (int)(jsonArray.getJSONObject(0).getDouble("minWorkedSum") % 60);
                                textViewWorkedHour.setText(formatHHmm(workingHour) + ":" + formatHHmm(workingMin));

                                int planHour = (int)(jsonArray.getJSONObject(0).getDouble("minPlannedSum") / 60);
                                int planMin = (int)(jsonArray.getJSONObject(0).getDouble("minPlannedSum") % 60);
                                textViewPlanHour.setText(formatHHmm(planHour) + ":" + formatHHmm(planMin));

                                int lateHour = (int)(jsonArray.getJSONObject(0).getDouble("minLateSum") / 60);
                                int lateMin = (int)(jsonArray.getJSONObject(0).getDouble("minLateSum") % 60);
                                textViewLate.setText(formatHHmm(lateHour) + ":" + formatHHmm(lateMin));

                                int shortHour = (int)(jsonArray.getJSONObject(0).getDouble("minShortSum") / 60);
                                int shortMin = (int)(jsonArray.getJSONObject(0).getDouble("minShortSum") % 60);
                                textViewShort.setText(formatHHmm(shortHour) + ":" + formatHHmm(shortMin));

                                int otHour = (int)(jsonArray.getJSONObject(0).getDouble("minOTTotal") / 60);
                                int otMin = (int)(jsonArray.getJSONObject(0).getDouble("minOTTotal") % 60);
                                textViewOT.setText(formatHHmm(otHour) + ":" + formatHHmm(otMin));

                                textViewDayOff.setText("1");
                            }
                            else{
                                // An empty array resets every field to zero, so totals from the
                                // previous range are not left on screen.
                                textViewDuty.setText("0");
                                textViewWorkedHour.setText("00:00");
                                textViewPlanHour.setText("00:00");
                                textViewLate.setText("00:00");
                                textViewShort.setText("00:00");
                                textViewOT.setText("00:00");
                                textViewDayOff.setText("0");
                            }
                        } catch (Exception e) {
                            // A missing key stops filling midway, and later fields keep their
                            // previous text.
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            // Request errors leave the summary fields as they were.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        summaryRequestQueue.add(arrayRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Halts the dispatcher threads that Volley.newRequestQueue started for this queue.
        requestQueue.stop();
    }

    /**
     * Expects a view whose parent is a row's LinearLayout. getPositionForView maps that row to its
     * adapter position, and the item there supplies the fields copied into an
     * AttendanceModifyActivity intent.
     */
    public void ModifyOnClick(View view) {
        int position = listView.getPositionForView((LinearLayout)view.getParent());

        EnquiryTab1Item tag = (EnquiryTab1Item)listView.getAdapter().getItem(position);

        Intent intent = new Intent(view.getContext(), AttendanceModifyActivity.class);

        intent.putExtra("_id", tag.get_id());
        intent.putExtra("branchCode", tag.getStrBranchCode());
        intent.putExtra("shiftDate", tag.getStrShiftDate());
        intent.putExtra("timeIn", tag.getStrTimeIn());
        intent.putExtra("timeOut", tag.getStrTimeOut());
        intent.putExtra("dateIn", tag.getStrDateIn());
        intent.putExtra("dateOut", tag.getStrDateOut());
        intent.putExtra("reason", tag.getStrExceptionDesc());

        // The exception text's colour travels with it as a separate extra.
        intent.putExtra("reasonColor", tag.getColorExceptionDesc());
    }

    //DataPicker Dialog
    public void datePicker(final View v, final String text){
        Calendar calendar = Calendar.getInstance();

        int year;
        int month;
        int day;

        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int y, int m, int d) {
                Calendar catCalendar = Calendar.getInstance();
                // The picked day is set to 23:59:59 so it lines up with the max date, which uses
                // the same time of day.
                catCalendar.set(y, m, d);
                catCalendar.set(Calendar.HOUR_OF_DAY, 23);
                catCalendar.set(Calendar.MINUTE, 59);
                catCalendar.set(Calendar.SECOND, 59);

                String ds[];
                Calendar catMaxDateCal = null;

                // With an empty starting text nothing is written; both buttons get a date in
                // onCreate.
                if(!text.isEmpty()) {
                    // ds holds the date shown before this pick, so ds[1] minus one is its
                    // zero-based month for comparing with m.
                    ds = text.split("-");
                    ((Button) v).setText(new SimpleDateFormat("yyyy-MM-dd").format(catCalendar.getTime()));

                    catMaxDateCal = Calendar.getInstance();
                    // The dialog's max date is the server's current day at 23:59:59, set before
                    // the dialog is shown.
                    catMaxDateCal.setTimeInMillis(datePicker.getMaxDate());

                    // When the month changes, snap the other end of the range to that month's boundary
                    if ((Button) v == EnquiryActivity.this.btnSearchDateFrom) {
                        // For example, with From showing the 10th of one month, picking the 3rd of
                        // the next month sets To to that next month's last day.
                        if (m != (Integer.parseInt(ds[1]) - 1) && catCalendar.before(catMaxDateCal)) {
                            Calendar newCal = Calendar.getInstance();
                            // Day 0 of month m+1 rolls back to the last day of month m, so picking
                            // any day in February of a leap year sets To to the 29th; a later max
                            // day caps it.
                            newCal.set(y, m + 1, 0);
                            if (newCal.after(catMaxDateCal)) {
                                newCal = catMaxDateCal;
                            }
                            btnSearchDateTo.setText(new SimpleDateFormat("yyyy-MM-dd").format(newCal.getTime()));
                        } else if (EnquiryActivity.this.CompareDate() == 1) {
                            if(catCalendar.getTimeInMillis() > catMaxDateCal.getTimeInMillis()) {
                                btnSearchDateTo.setText(((Button) v).getText());
                            }
                        } else {
                            // From is now on or after To, so To is set equal to From to keep the
                            // range ordered.
                            btnSearchDateTo.setText(((Button) v).getText());
                        }
                    } else if ((Button) v == EnquiryActivity.this.btnSearchDateTo) {
                        // To moved to a different month, so From jumps to the 1st of it; picking
                        // the 20th of another month makes the range that month's 1st to 20th.
                        if (m != (Integer.parseInt(ds[1]) - 1) && catCalendar.before(catMaxDateCal)) {
                            Calendar newCal = Calendar.getInstance();
                            newCal.set(y, m, 1);
                            btnSearchDateFrom.setText(new SimpleDateFormat("yyyy-MM-dd").format(newCal.getTime()));
                        } else if (EnquiryActivity.this.CompareDate() == 1) {
                            if (catCalendar.getTimeInMillis() > catMaxDateCal.getTimeInMillis()) {
                                btnSearchDateFrom.setText(((Button) v).getText());
                            }
                        } else {
                            // To is now on or before From, so From is set equal to To.
                            btnSearchDateFrom.setText(((Button) v).getText());
                        }
                    }
                }
            }
        };

        // Without a text the picker opens on the device date. Otherwise it parses yyyy-MM-dd, and
        // the month is reduced by one because Calendar and DatePickerDialog count months from 0.
        if(text.isEmpty()) {
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);
        }
        else{
            String[] dateDis = text.split("-");
            year = Integer.parseInt(dateDis[0]);
            month = Integer.parseInt(dateDis[1]) - 1;
            day = Integer.parseInt(dateDis[2]);
        }

        DatePickerDialog dpDialog = new DatePickerDialog(v.getContext(), listener, year, month, day);

        // Server time, not the device clock, decides the last selectable day.
        Calendar curCal = ServerSystemTime.getSysCalendar();
        curCal.add(Calendar.DATE,  0);
        curCal.set(Calendar.HOUR_OF_DAY, 23);
        curCal.set(Calendar.MINUTE, 59);
        curCal.set(Calendar.SECOND, 59);
        dpDialog.getDatePicker().setMaxDate(curCal.getTimeInMillis());

        dpDialog.show();
    }

    /**
     * Returns 1 only when From's day is strictly before To's; equal days and a later From both
     * give -1. Both texts are parsed at midnight through DataConversionFunctions.
     */
    public int CompareDate(){
        if(DataConversionFunctions.StrDateToCalendar(btnSearchDateFrom.getText().toString() + " 00:00:00").before(
                DataConversionFunctions.StrDateToCalendar(btnSearchDateTo.getText().toString() + " 00:00:00"))){
            return 1;
        }
        return -1;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(progressBar.getVisibility() == View.VISIBLE) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Pads to two digits for the HH:mm totals: 5 gives "05" and 12 gives "12". Values of 100 or
     * more are not cut, so 125 hours shows as "125".
     */
    public String formatHHmm(int i){
        if(i < 10){
            return "0" + i;
        }

        return "" + i;
    }
}
