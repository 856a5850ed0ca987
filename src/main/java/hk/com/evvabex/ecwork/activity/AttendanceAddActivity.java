/*
 * Collects one attendance edit (duty date, branch, clock-in and clock-out dates and times, remark)
 * and sends it to a server. The date and time buttons hold the form's values as their own text,
 * and CompareDate re-reads those texts after every change to reject any change that puts clock-in
 * after clock-out. Submitting first validates the fields, then runs the overlap check on a worker
 * thread that blocks until a server POST answers. Back on the UI thread it asks for confirmation
 * and posts the record with a second request. While the progress bar is visible every touch is
 * swallowed, and tapping outside a focused text field hides the keyboard.
 */
package hk.com.evvabex.ecwork.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.activity.attendance.DataConversionFunctions;
import hk.com.evvabex.ecwork.base.BaseActivity;
import hk.com.evvabex.ecwork.records.BranchList;
import hk.com.evvabex.ecwork.utils.EncryptUtil;
import hk.com.evvabex.ecwork.utils.MyUtils;
import hk.com.evvabex.ecwork.utils.SSLCertUtils;
import hk.com.evvabex.ecwork.utils.records.ApprovelRecord;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Screen controller whose form state lives in the texts of its buttons and edit fields rather than
 * in separate model fields, so every check and request reads those texts at the moment it runs.
 */
public class AttendanceAddActivity extends BaseActivity {
    /**
     * Date buttons show text in yyyy-MM-dd form and time buttons show HH:mm; empty text means not
     * yet chosen, which ValidInput rejects.
     */
    Button btnDutyDate, btnBranchCode;
    Button btnClockInDate, btnClockOutDate;
    Button btnClockInTime, btnClockOutTime;

    EditText editTextBranchCode;
    EditText editTextReason;
    Button btnSubmit;
    /**
     * Rebuilt each time the branch dialog opens; the dialog's item callback indexes into it with
     * the chosen position.
     */
    String[] strBranches;

    TextView textViewDutyDate;
    TextView textViewBranch;
    TextView textViewClockIn;
    TextView textViewClockOut;
    TextView textViewRemark;

    private ProgressBar progressBar;

    /**
     * Duty date handed in by the starting intent; null means the user picks it, otherwise it is
     * fixed for this screen.
     */
    String strDutyDate;
    /**
     * Written by the overlap request's callbacks and read by checkTimeOverlap after its wait ends;
     * reset to false once a check has passed.
     */
    boolean isValid = false;

    String selectedLanguage;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before any label is set because every text lookup below takes this language.
        selectedLanguage = MyUtils.getLanguage(getBaseContext());
        setContentView(R.layout.attendance_add);
        configToolBar(MyUtils.getString(this, "attendance_add_title", "", selectedLanguage));
        // Lets the root content view take focus in touch mode, which hideKeyboard relies on when
        // it clears focus from that view.
        findViewById(android.R.id.content).setFocusableInTouchMode(true);

        strDutyDate = getIntent().getStringExtra("dutyDate");
        progressBar = (ProgressBar) findViewById(R.id.progress_loading_bar);

        // Both time buttons start at 12:00, so with equal clock dates CompareDate sees equal times
        // and accepts them.
        Calendar initTime = Calendar.getInstance();
        initTime.set(Calendar.HOUR_OF_DAY, 12);
        initTime.set(Calendar.MINUTE, 0);

        editTextBranchCode = (EditText) findViewById(R.id.attendance_add_tab_branchCode_editText);

        btnClockInTime = (Button) findViewById(R.id.attendance_add_tab_clockInTime_btn);
        String strInitTime = (new SimpleDateFormat("HH:mm", Locale.getDefault())).format(initTime.getTime());
        btnClockInTime.setText(strInitTime);
        // Opens the shared time picker; timePicker itself refuses until a duty date is shown.
        btnClockInTime.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View view) {
                timePicker(view);
            }
        });

        btnClockOutTime = (Button) findViewById(R.id.attendance_add_tab_clockOutTime_btn);
        btnClockOutTime.setText(strInitTime);
        btnClockOutTime.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View view) {
                timePicker(view);
            }
        });

        btnClockInDate = (Button) findViewById(R.id.attendance_add_tab_clockInDate_btn);
        btnClockInDate.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(final View v) {
                // The duty date text is the base for both choices below, so nothing is offered
                // until it is set.
                if (btnDutyDate.getText().toString().isEmpty()) {
                    Toast.makeText(getApplicationContext(), MyUtils.getString(getBaseContext(), "attendance_select_duty_date_msg", "", selectedLanguage), Toast.LENGTH_SHORT).show();
                    return;
                }
                final String[] types;
                Calendar getDutyTime = DataConversionFunctions.StrDateToCalendar(btnDutyDate.getText().toString());
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                types = new String[2];
                // Only two clock-in dates are offered: the duty date D and the day after it, which
                // covers shifts that run past midnight.
                types[0] = (new SimpleDateFormat("yyyy-MM-dd")).format(getDutyTime.getTime());
                // Calendar.add carries over month and year ends, so the last day of a month is
                // followed by the first of the next.
                getDutyTime.add(Calendar.DATE, 1);
                types[1] = (new SimpleDateFormat("yyyy-MM-dd")).format(getDutyTime.getTime());

                builder.setItems(types, new DialogInterface.OnClickListener() {
                    @Override

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The choice is applied first so CompareDate can read it from the button;
                        // if clock-in would then fall after clock-out, the old text is restored
                        // and a toast shown.
                        String strPrev = ((Button) v).getText().toString();
                        ((Button) v).setText(types[which]);
                        if (CompareDate() != 1) {
                            ((Button) v).setText(strPrev);
                            Toast.makeText(getApplicationContext(), MyUtils.getString(getBaseContext(), "attendance_invalid_range_msg", "", selectedLanguage), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                builder.show();
            }
        });

        btnClockOutDate = (Button) findViewById(R.id.attendance_add_tab_clockOutDate_btn);
        btnClockOutDate.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(final View v) {
                if (btnDutyDate.getText().toString().isEmpty()) {
                    Toast.makeText(getApplicationContext(), MyUtils.getString(getBaseContext(), "attendance_select_duty_date_msg", "", selectedLanguage), Toast.LENGTH_SHORT).show();
                    return;
                }
                final String[] types;
                Calendar getDutyTime = DataConversionFunctions.StrDateToCalendar(btnDutyDate.getText().toString());
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                types = new String[2];
                // Same two choices as for clock-in: the duty date and the following day.
                types[0] = (new SimpleDateFormat("yyyy-MM-dd")).format(getDutyTime.getTime());
                getDutyTime.add(Calendar.DATE, 1);
                types[1] = (new SimpleDateFormat("yyyy-MM-dd")).format(getDutyTime.getTime());

                builder.setItems(types, new DialogInterface.OnClickListener() {
                    @Override

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        String strPrev = ((Button) v).getText().toString();
                        ((Button) v).setText(types[which]);
                        // Rejects a clock-out that would fall before clock-in by putting back the
                        // previous text; equal times pass.
                        if (CompareDate() != 1) {
                            ((Button) v).setText(strPrev);
                            Toast.makeText(getApplicationContext(), MyUtils.getString(getBaseContext(), "attendance_invalid_range_msg", "", selectedLanguage), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                builder.show();
            }
        });

        // The clock-date listeners above read this field only when clicked, by which time this
        // assignment has run.
        btnDutyDate = (Button) findViewById(R.id.attendance_add_tab_duty_btn);
        // With no duty date from the intent the user picks one and the clock dates stay empty
        // until then; otherwise all three date buttons start on the given date.
        if (strDutyDate == null) {
            btnDutyDate.requestFocus();
            btnDutyDate.setOnClickListener(new View.OnClickListener() {
                @Override

                public void onClick(View view) {
                    // Passes the current text so the picker opens on it, or on today when the
                    // button is still empty.
                    datePicker(view, ((Button) view).getText().toString());
                }
            });

        } else {
            btnDutyDate.setText(strDutyDate);
            btnClockOutDate.setText(strDutyDate);
            btnClockInDate.setText(strDutyDate);

            // Duty date passed in is fixed
            btnDutyDate.setOnClickListener(new View.OnClickListener() {
                @Override

                public void onClick(View view) {
                }
            });
        }

        textViewDutyDate = (TextView) findViewById(R.id.attendance_add_tab_dutyDate_label);
        textViewDutyDate.setText(MyUtils.getString(this, "attendance_dutydate", "", selectedLanguage));

        textViewBranch = (TextView) findViewById(R.id.attendance_add_tab_branch_label);
        textViewBranch.setText(MyUtils.getString(this, "attendance_branchcode", "", selectedLanguage));

        textViewClockIn = (TextView) findViewById(R.id.attendance_add_tab_clockIn_label);
        textViewClockIn.setText(MyUtils.getString(this, "attendance_clock_in", "", selectedLanguage));

        textViewClockOut = (TextView) findViewById(R.id.attendance_add_tab_clockOut_label);
        textViewClockOut.setText(MyUtils.getString(this, "attendance_clock_out", "", selectedLanguage));

        textViewRemark = (TextView) findViewById(R.id.attendance_add_tab_remark_label);
        textViewRemark.setText(MyUtils.getString(this, "attendance_remark", "", selectedLanguage));

        btnSubmit = (Button) findViewById(R.id.attendance_add_tab_submit_btn);
        btnSubmit.setText(MyUtils.getString(this, "attendance_submit", "", selectedLanguage));

        btnBranchCode = (Button) findViewById(R.id.attendance_add_tab_branchCode_btn);
        btnBranchCode.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(final View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                builder.setTitle((MyUtils.getString(getBaseContext(), "attendance_branchcode", "", selectedLanguage)));
                // The list is fetched and copied into a String array on each opening, so it
                // reflects the branch codes present at that moment.
                Object[] BranchSet = BranchList.getBranchCodes().toArray();
                strBranches = Arrays.copyOf(BranchSet, BranchSet.length, String[].class);

                builder.setItems(strBranches, new DialogInterface.OnClickListener() {
                    @Override

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ((Button) v).setText(strBranches[which]);
                        // Every choice first disables and clears the free-text branch field, so
                        // text typed for an earlier choice is not sent with a new one.
                        editTextBranchCode.setEnabled(false);
                        editTextBranchCode.setText("");
                        // Only the choice OTHERS, compared case-insensitively, enables the
                        // free-text field; ValidInput then requires it to be filled.
                        if (((Button) v).getText().toString().toUpperCase().equals("OTHERS")) {
                            editTextBranchCode.setEnabled(true);
                            editTextBranchCode.requestFocus();
                        }
                    }
                });
                builder.show();
            }
        });

        editTextReason = (EditText) findViewById(R.id.attendance_add_tab_remark_editText);
        editTextReason.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While the remark field has focus, the parent is asked not to intercept touches
                // so drags scroll the field's own text instead of the surrounding layout.
                if (editTextReason.hasFocus()) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_SCROLL:
                            // A scroll action hands interception back to the parent and is
                            // consumed here.
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            return true;
                    }
                }
                // Returning false leaves normal EditText handling of the touch intact.
                return false;
            }
        });
    }

    /**
     * Shows a date picker for the duty date button, starting from its text (yyyy-MM-dd) or today
     * when it is empty.
     */
    public void datePicker(View view, String strDate) {
        final int year, month, day;
        final Button btnTemp = (Button) view;
        Calendar dpTodayCalendar = Calendar.getInstance();
        if (strDate.isEmpty()) {
            year = dpTodayCalendar.get(Calendar.YEAR);
            month = dpTodayCalendar.get(Calendar.MONTH);
            day = dpTodayCalendar.get(Calendar.DAY_OF_MONTH);
        } else {
            // Expects exactly three dash-separated numeric parts; any other text makes the split
            // index or parseInt throw.
            String[] saDate = strDate.split("-");
            year = Integer.parseInt(saDate[0]);
            // Calendar months are zero-based, so a text month of 03 becomes 2.
            month = Integer.parseInt(saDate[1]) - 1;
            day = Integer.parseInt(saDate[2]);
        }

        DatePickerDialog dialog = new DatePickerDialog(view.getContext(),
                new DatePickerDialog.OnDateSetListener() {

                    public void onDateSet(DatePicker view,
                                          int selectedYear, int selectedMonth, int selectedDay) {
                        Calendar c = Calendar.getInstance();
                        // Only year, month and day are set; the other fields keep the current
                        // time, which does not affect the date text formatted here.
                        c.set(selectedYear, selectedMonth, selectedDay);
                        btnTemp.setText((new SimpleDateFormat("yyyy-MM-dd")).format(c.getTime()));
                        c.set(Calendar.HOUR_OF_DAY, 12);
                        c.set(Calendar.MINUTE, 0);
                        String strInitTime = (new SimpleDateFormat("HH:mm", Locale.getDefault())).format(c.getTime());
                        // A new duty date resets both clock dates to it and both times to 12:00,
                        // so the form starts again from an equal start and end that CompareDate
                        // accepts.
                        btnClockInDate.setText(btnTemp.getText());
                        btnClockOutDate.setText(btnTemp.getText());
                        btnClockInTime.setText(strInitTime);
                        btnClockOutTime.setText(strInitTime);
                    }
                }, year, month, day);

        // The latest selectable date is now, so a future duty date cannot be chosen.
        dialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
        dialog.show();
    }

    /**
     * The button that opened the time picker; replaced on each call so the confirm listener
     * updates the right button.
     */
    private View timePickerView;
    private Button timePickerConfirmButton;
    private Button timePickerCancelButton;

    /**
     * Opens a time picker for the given time button and writes the confirmed time back to it,
     * undoing the change if it breaks the clock-in before clock-out rule.
     */
    public void timePicker(View view) {
        if (btnDutyDate.getText().toString().isEmpty()) {
            Toast.makeText(getApplicationContext(), "Please select DUTY DATE first", Toast.LENGTH_SHORT).show();
            return;
        }

        // A fresh picker is built on each call, and its confirm and cancel buttons get new
        // listeners below.
        final TimePickerDialogN mTimePicker = new TimePickerDialogN(view.getContext());

        mTimePicker.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });

        timePickerView = view;
        timePickerConfirmButton = mTimePicker.getTimePickerConfirmBtn();
        timePickerConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View view) {
                Button button = (Button) view;
                // The listener acts only when the clicked view is this picker's own confirm
                // button.
                if (button == timePickerConfirmButton) {
                    String strPrev = ((Button) timePickerView).getText().toString();
                    ((Button) timePickerView).setText(new SimpleDateFormat("HH:mm").format(mTimePicker.getTime().getTime()));
                    if (CompareDate() != 1) {
                        ((Button) timePickerView).setText(strPrev);
                        Toast.makeText(getApplicationContext(), MyUtils.getString(getBaseContext(), "attendance_invalid_range_msg", "", selectedLanguage), Toast.LENGTH_SHORT).show();
                    }
                    // The picker is dismissed whether the new time was kept or rolled back.
                    mTimePicker.dismissTimePicker();
                }
            }
        });
        timePickerCancelButton = mTimePicker.getTimePickerCancelBtn();
        timePickerCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View view) {
                Button button = (Button) view;
                if (button == timePickerCancelButton) {
                    mTimePicker.dismissTimePicker();
                }
            }
        });


        // Opens the picker on the button's current hour and minute: 09:30 gives 9 and 30, and the
        // split on a space drops any text after the minutes.
        String timeValue = ((Button) view).getText().toString();
        if (timeValue != "") {
            mTimePicker.show(Integer.parseInt(timeValue.split(":")[0]), Integer.parseInt(timeValue.split(":")[1].split(" ")[0]));
        } else {
            mTimePicker.show(12, 0);
        }
    }

    /**
     * True only when the duty date, both clock dates, both times and the branch all have text,
     * and, for OTHERS, the free-text branch field is filled too; the remark is optional.
     */
    public boolean ValidInput() {
        if (btnDutyDate.getText().toString().isEmpty() ||
                btnClockInDate.getText().toString().isEmpty() ||
                btnClockOutDate.getText().toString().isEmpty() ||
                btnClockInTime.getText().toString().isEmpty() ||
                btnClockOutTime.getText().toString().isEmpty() ||
                btnBranchCode.getText().toString().isEmpty() ||
                (btnBranchCode.getText().toString().toUpperCase().equals("OTHERS") && editTextBranchCode.getText().toString().isEmpty())) {
            return false;
        }
        return true;
    }

    /**
     * Validates the form, then checks overlap and asks for confirmation before sending; a failing
     * step shows a toast and stops.
     */
    public void SubmitOnClick(View view) {
        if (!ValidInput()) {
            Toast.makeText(getApplicationContext(), MyUtils.getString(getBaseContext(), "attendance_fill_blanks_msg", "", selectedLanguage), Toast.LENGTH_SHORT).show();
            return;
        }

        // Runs on a worker thread because checkTimeOverlap blocks, and Volley delivers its
        // callbacks on the main thread, so blocking that thread would keep the wait from ever
        // ending.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A false result, including one caused by a failed request, is reported as an
                // overlap and nothing is sent.
                if (!checkTimeOverlap()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Time overlapped", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    // Cleared so a later submit must pass a fresh check.
                    isValid = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // UI work has to return to the main thread; setCancelable(false) means
                            // only the two buttons close this dialog.
                            new AlertDialog.Builder(AttendanceAddActivity.this)
                                    .setMessage(MyUtils.getString(getBaseContext(), "attendance_confirm_submit_msg", "", selectedLanguage))
                                    .setCancelable(false)
                                    .setPositiveButton(MyUtils.getString(getBaseContext(), "attendance_submit", "", selectedLanguage), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            ApprovelRecord approvelRecord = new ApprovelRecord();
                                            approvelRecord.setSubscriberID(MyUtils.getUserInfo(getBaseContext(), "subscriberID"));
                                            approvelRecord.setCompanyID(MyUtils.getUserInfo(getBaseContext(), "companyID"));
                                            approvelRecord.setUserID(MyUtils.getUserInfo(getBaseContext(), "userID"));
                                            approvelRecord.setRemark(editTextReason.getText().toString().trim());
                                            approvelRecord.setSpecialDuty(editTextBranchCode.getText().toString().trim());
                                            approvelRecord.setBranchCode(btnBranchCode.getText().toString());

                                            // Times go out as date plus HH:mm plus seconds, e.g.
                                            // date D and 18:45 give D 18:45:00, matching the
                                            // format sent to the overlap check.
                                            approvelRecord.setTimeOut(btnClockOutDate.getText().toString() + " " + btnClockOutTime.getText().toString().split(" ")[0] + ":00");
                                            approvelRecord.setTimeIn(btnClockInDate.getText().toString() + " " + btnClockInTime.getText().toString().split(" ")[0] + ":00");
                                            approvelRecord.setShiftDate(btnDutyDate.getText().toString());
                                            // Always sent as 0 for a new record.
                                            approvelRecord.setSeqNo("0");

                                            // The success message is shown and the screen
                                            // closes once the server has accepted the record.
                                            InsertNewRecord(approvelRecord);
                                        }
                                    })
                                    .setNegativeButton(MyUtils.getString(getBaseContext(), "attendance_cancel", "", selectedLanguage), new DialogInterface.OnClickListener() {
                                        // Cancelling leaves the form as it is so the user can edit
                                        // and submit again.
                                        public void onClick(DialogInterface dialog, int id) {
                                        }
                                    })
                                    .show();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Insert new record
     */
    public boolean InsertNewRecord(final ApprovelRecord approvelRecord) {
        // Returns true once the request is queued. The outcome is not reflected in the result; an
        // error is logged and shown.
        final RequestQueue requestQueue = Volley.newRequestQueue(this, SSLCertUtils.getHurlStack(AttendanceAddActivity.this));
        // Each call builds its own request queue, and both callbacks stop it once the single
        // request finishes.
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.attendance.example:8888/applyAttendanceEdit",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        requestQueue.stop();
                        Toast.makeText(getApplicationContext(), MyUtils.getString(getBaseContext(), "attendance_submit_success", "", selectedLanguage), Toast.LENGTH_SHORT).show();
                        // On success the screen closes through the normal back handling.
                        onBackPressed();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.d("EC2", "Error: " + error.getMessage());
                        requestQueue.stop();
                        // On error the screen stays open with its values so the user can try
                        // again.
                        Toast.makeText(getApplicationContext(), MyUtils.getString(getBaseContext(), "error", "", selectedLanguage), Toast.LENGTH_SHORT).show();
                    }
                }) {
            // Caches the built map so later calls to getParams return it rather than reading the
            // record after it has been cleared below.
            private Map<String, String> params;

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                if (params != null) {
                    return params;
                }

                params = new HashMap<String, String>();

                // The three user identifiers are encrypted before sending; the other values go as
                // plain form fields.
                params.put("userID", EncryptUtil.encrypt(approvelRecord.getUserID()));
                params.put("companyID", EncryptUtil.encrypt(approvelRecord.getCompanyID()));
                params.put("subscriberID", EncryptUtil.encrypt(approvelRecord.getSubscriberID()));
                params.put("remark", approvelRecord.getRemark());
                params.put("specialDuty", approvelRecord.getSpecialDuty());
                params.put("branchCode", approvelRecord.getBranchCode());
                params.put("timeOut", approvelRecord.getTimeOut());
                params.put("timeIn", approvelRecord.getTimeIn());
                params.put("shiftDate", approvelRecord.getShiftDate());
                params.put("seqNo", approvelRecord.getSeqNo());

                // The record is cleared once its values have been copied into the map.
                approvelRecord.clear();

                return params;
            }

        };
        requestQueue.add(postRequest);

        return true;
    }

    /**
     * Returns 1 when the clock-in date and time are at or before clock-out, otherwise -1; it never
     * returns 0.
     */
    public int CompareDate() {
        // Joins each date button with its time button, e.g. clock-in D 22:00 and clock-out D 06:00
        // give -1 until clock-out moves to D+1.
        Calendar c_startTime = DataConversionFunctions.StrDateToCalendar(btnClockInDate.getText().toString() + " " + btnClockInTime.getText().toString());
        Calendar c_endTime = DataConversionFunctions.StrDateToCalendar(btnClockOutDate.getText().toString() + " " + btnClockOutTime.getText().toString());
        if (c_startTime.before(c_endTime) || c_startTime.equals(c_endTime)) {
            return 1;
        } else {
            return -1;
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Consumes every touch while the progress bar shows, so the form cannot be changed or
        // resubmitted during the overlap check.
        if (progressBar.getVisibility() == View.VISIBLE) {
            return true;
        }

        View v = getCurrentFocus();
        // Only a finished or moving touch while an EditText has focus is tested; web views are
        // excluded.
        if (v != null &&
                (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_MOVE) &&
                v instanceof EditText &&
                !v.getClass().getName().startsWith("android.webkit.")) {
            int scrcoords[] = new int[2];
            v.getLocationOnScreen(scrcoords);
            // Converts the raw screen point into the view's parent coordinates: with raw x 90,
            // left 40 and screen x 100, x is 30, which is left of 40 and so outside.
            float x = ev.getRawX() + v.getLeft() - scrcoords[0];
            float y = ev.getRawY() + v.getTop() - scrcoords[1];

            // A touch outside the focused field hides the keyboard; the event is still passed on
            // below either way.
            if (x < v.getLeft() || x > v.getRight() || y < v.getTop() || y > v.getBottom())
                hideKeyboard(this);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Hides the soft keyboard for the activity's window and clears focus from its root content
     * view.
     */
    public void hideKeyboard(Activity activity) {
        if (activity != null && activity.getWindow() != null && activity.getWindow().getDecorView() != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
            activity.findViewById(android.R.id.content).clearFocus();

        }
    }

    /**
     * Asks the server whether the chosen clock-in and clock-out overlap existing records and
     * returns the answer; it waits for the reply, so it must be called off the main thread.
     */
    public boolean checkTimeOverlap() {
        // The progress bar is shown from the main thread, and while it is visible
        // dispatchTouchEvent blocks all input.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
            }
        });
        // Blocks the calling thread until the server answers
        final ConditionVariable block = new ConditionVariable(false);
        final RequestQueue requestQueue = Volley.newRequestQueue(this, SSLCertUtils.getHurlStack(AttendanceAddActivity.this));
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.attendance.example:8888/checkTimeOverlap",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A trimmed response of exactly two characters counts as no overlap; any
                        // other response counts as an overlap.
                        if (response.trim().length() == 2) {
                            isValid = true;
                        } else {
                            isValid = false;
                        }
                        block.open();
                        requestQueue.stop();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed request is treated as an overlap, so nothing is submitted after
                        // a network error.
                        isValid = false;
                        block.open();
                        VolleyLog.d("EC2", "Error: " + error.getMessage());
                        requestQueue.stop();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();

                params.put("userID", EncryptUtil.encrypt(MyUtils.getUserInfo(getBaseContext(), "userID")));
                params.put("companyID", EncryptUtil.encrypt(MyUtils.getUserInfo(getBaseContext(), "companyID")));
                params.put("subscriberID", EncryptUtil.encrypt(MyUtils.getUserInfo(getBaseContext(), "subscriberID")));

                // Sends the duty date and both times in the same date HH:mm:00 form that
                // InsertNewRecord later submits.
                params.put("dutyDate", btnDutyDate.getText().toString());
                params.put("timeIn", btnClockInDate.getText().toString() + " " + btnClockInTime.getText().toString().split(" ")[0] + ":00");
                params.put("timeOut", btnClockOutDate.getText().toString() + " " + btnClockOutTime.getText().toString().split(" ")[0] + ":00");

                return params;
            }

        };
        requestQueue.add(postRequest);

        // Waits here until a callback has set isValid and opened the condition; close then returns
        // it to the closed state.
        block.block();
        block.close();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
            }
        });
        // Holds the value written by whichever callback opened the condition.
        return isValid;
    }
}
