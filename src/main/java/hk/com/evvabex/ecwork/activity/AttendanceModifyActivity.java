/*
 * Lets a user amend one attendance record. The screen is filled from the launching intent's
 * extras: duty date, reason, branch, and clock-in and clock-out dates and times. Pickers change
 * each value, and every change is checked with compareDate and undone with a toast if clock-in
 * would fall after clock-out. Submitting first validates the fields, then asks the server on a
 * worker thread whether the times overlap, blocking until it answers; only then does a
 * confirmation dialog appear, whose positive button sends the amendment through UpdateRecord. The
 * shared isValid flag carries the overlap result from the network callbacks back to that worker
 * thread.
 */
package hk.com.evvabex.ecwork.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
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
import java.util.Map;

public class AttendanceModifyActivity extends BaseActivity
{
	/**
	 * Result of the last overlap check. It is written by checkTimeOverlap's listeners, read by
	 * that method once its wait ends, and reset to false by SubmitOnClick after a passing check.
	 */
	boolean isValid = false;
	Button                       btnClockInDate, btnClockInTime;
	Button                       btnBranchCode;
	Button                       btnClockOutDate, btnClockOutTime;
	Button                       btnSubmit;
	TextView                     textViewDutyDate;
	TextView                     textViewReason;
	String                       selectedLanguage;
	EditText                     editTextBranchCode, editTextRemark;
	/**
	 * Branch codes offered by the branch picker, copied once in onCreate from
	 * BranchList.getBranchCodes().
	 */
	String                       strBranches[];
	/**
	 * Read from the intent extras "_id" and "seqNo"; strSeqNo is sent as seqNo when the amendment
	 * is submitted.
	 */
	String strID, strSeqNo;
	TextView textViewBranchCodeLabel;
	TextView textViewDutyDateLabel;
	TextView textViewReasonLabel;
	TextView textViewClockInLabel;
	TextView textViewClockOutLabel;
	TextView textViewRemarkLabel;
	private ProgressBar progressBar;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attendance_modify);
		selectedLanguage = MyUtils.getLanguage(this.getBaseContext());

		// Gives focus a place to rest on the root content view in touch mode; hideKeyboard later
		// clears focus from this same view.
		findViewById(android.R.id.content).setFocusableInTouchMode(true);
		this.configToolBar(MyUtils.getString(this.getBaseContext(), "attendance_modify_title", "", selectedLanguage));

		strID = getIntent().getStringExtra("_id");
		strSeqNo = getIntent().getStringExtra("seqNo");
		progressBar = findViewById(R.id.progress_loading_bar);
		editTextBranchCode = findViewById(R.id.attendance_modify_tab_branchCode_editText);

		textViewBranchCodeLabel = findViewById(R.id.attendance_modify_tab_branchCode_label);
		textViewBranchCodeLabel.setText(MyUtils.getString(this.getBaseContext(), "attendance_branchcode", "", selectedLanguage));

		textViewDutyDateLabel = findViewById(R.id.attendance_modify_tab_dutyDate_label);
		textViewDutyDateLabel.setText(MyUtils.getString(this, "attendance_amend", "", selectedLanguage));

		textViewReasonLabel = findViewById(R.id.attendance_modify_tab_reason_label);
		textViewReasonLabel.setText(MyUtils.getString(this, "attendance_record", "", selectedLanguage));


		textViewClockInLabel = findViewById(R.id.attendance_modify_tab_clockIn_label);
		textViewClockInLabel.setText(MyUtils.getString(this, "attendance_clock_in", "", selectedLanguage));

		textViewClockOutLabel = findViewById(R.id.attendance_modify_tab_clockOut_label);
		textViewClockOutLabel.setText(MyUtils.getString(this, "attendance_clock_out", "", selectedLanguage));

		textViewRemarkLabel = findViewById(R.id.attendance_modify_tab_remark_label);
		textViewRemarkLabel.setText(MyUtils.getString(this, "attendance_remark", "", selectedLanguage));

		textViewDutyDate = findViewById(R.id.attendance_modify_tab_dutyDate_text);
		textViewDutyDate.setText(getIntent().getStringExtra("shiftDate"));

		textViewReason = findViewById(R.id.attendance_modify_tab_reason_text);
		textViewReason.setText(getIntent().getStringExtra("reason"));
		// The text colour comes from the caller; without a "reasonColor" extra it is black.
		textViewReason.setTextColor(getIntent().getIntExtra("reasonColor", Color.parseColor("#000000")));

		editTextRemark = findViewById(R.id.attendance_modify_tab_remark_editText);

		btnClockInDate = findViewById(R.id.attendance_modify_tab_clockInDate_btn);
		String dateIn = getIntent().getStringExtra("dateIn");
		// A dateIn extra with one character or fewer after trimming is treated as blank, and the
		// duty date is shown instead.
		dateIn = dateIn.trim().length()>1?dateIn:getIntent().getStringExtra("shiftDate");
		btnClockInDate.setText(dateIn);
		btnClockInDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Choices are based on the dateIn extra, falling back to the shift date, not on
				// the button's current text. So the list always offers that original day and the
				// next one, however often the user picks.
				Calendar c = DataConversionFunctions.StrDateToCalendar(getIntent().getStringExtra("dateIn"));
				c = c == null?DataConversionFunctions.StrDateToCalendar(getIntent().getStringExtra("shiftDate")):c;
				if(c!=null){
					AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
					// Offer the date itself and the following day
					final String types[] = new String[2];
					types[0] = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
					// Calendar.add rolls over month and year ends, so the last day of a month
					// yields the first day of the next.
					c.add(Calendar.DATE, 1);
					types[1] = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
					builder.setItems(types, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// The old text is kept so the choice can be undone. compareDate
							// returns 1 only when clock-in is not after clock-out, so both a
							// reversed range and an unparseable value restore the previous date.
							String currValue = ( (Button) v).getText().toString();
							( (Button) v).setText(types[which]);
							int comp_result = compareDate();
							if (comp_result != 1) {
								( (Button) v).setText(currValue);
								Toast.makeText(getApplicationContext(), MyUtils.getString(getBaseContext(), "attendance_invalid_range_msg", "", selectedLanguage), Toast.LENGTH_SHORT).show();
							}
						}
					});
					builder.show();
				}
			}
		});
		btnClockOutDate = findViewById(R.id.attendance_modify_tab_clockOutDate_btn);
		String dateOut = getIntent().getStringExtra("dateOut");
		dateOut = dateOut.trim().length()>1?dateOut:getIntent().getStringExtra("shiftDate");
		btnClockOutDate.setText(dateOut);
		btnClockOutDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Works the same as the clock-in date picker, but is based on the dateOut extra,
				// again offering that day and the next.
				Calendar c = DataConversionFunctions.StrDateToCalendar(getIntent().getStringExtra("dateOut"));
				c = c == null?DataConversionFunctions.StrDateToCalendar(getIntent().getStringExtra("shiftDate")):c;
				if(c!=null){
					AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
					// Offer the date itself and the following day
					final String types[] = new String[2];
					types[0] = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
					c.add(Calendar.DATE, 1);
					types[1] = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
					builder.setItems(types, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							String currValue = ( (Button) v).getText().toString();
							( (Button) v).setText(types[which]);
							int comp_result = compareDate();
							if (comp_result != 1) {
								( (Button) v).setText(currValue);
								Toast.makeText(getApplicationContext(), MyUtils.getString(getBaseContext(), "attendance_invalid_range_msg", "", selectedLanguage), Toast.LENGTH_SHORT).show();
							}
						}
					});
					builder.show();
				}
			}
		});

		// Default for blank time extras: noon today, formatted with "hh:mm" to give "12:00".
		Calendar time = Calendar.getInstance();
		time.set(Calendar.HOUR_OF_DAY, 12);
		time.set(Calendar.MINUTE, 00);
		btnClockInTime = findViewById(R.id.attendance_modify_tab_clockInTime_btn);
		String timeIn = getIntent().getStringExtra("timeIn");
		// As with the dates, a time extra of one character or fewer after trimming is replaced by
		// the default.
		timeIn = timeIn.trim().length()>1?timeIn:new SimpleDateFormat("hh:mm").format(time.getTime());
		btnClockInTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				timePicker(view);
			}
		});
		btnClockInTime.setText(timeIn);
		btnClockOutTime = findViewById(R.id.attendance_modify_tab_clockOutTime_btn);
		String timeOut = getIntent().getStringExtra("timeOut");
		timeOut = timeOut.trim().length()>1?timeOut:new SimpleDateFormat("hh:mm").format(time.getTime());
		btnClockOutTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				timePicker(view);
			}
		});
		btnClockOutTime.setText(timeOut);
		btnSubmit = findViewById(R.id.attendance_modify_tab_submit_btn);
		btnSubmit.setText(MyUtils.getString(this, "attendance_submit", "", selectedLanguage));
		btnBranchCode = findViewById(R.id.modify_tab_branch_btn);
		btnBranchCode.setText(getIntent().getStringExtra("branchCode"));
		// toArray gives an Object[], so Arrays.copyOf with String[].class produces the String[]
		// that AlertDialog.Builder.setItems takes.
		Object objs[] = BranchList.getBranchCodes().toArray();
		strBranches = Arrays.copyOf(objs, objs.length, String[].class);
		btnBranchCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
				builder.setTitle(MyUtils.getString(v.getContext(), "attendance_branchcode", "", selectedLanguage));
				builder.setItems(strBranches, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						( (Button) v).setText(strBranches[which]);
						// Choosing any branch first clears and disables the free-text field. Only
						// "OTHERS", matched case-insensitively, re-enables it so the user can type
						// a branch, which ValidInput then requires.
						editTextBranchCode.setEnabled(false);
						editTextBranchCode.setText("");
						if (((Button)v).getText().toString().toUpperCase().equals("OTHERS")) {
							editTextBranchCode.setEnabled(true);
						}
					}
				});
				builder.show();
			}
		});

	}

	/**
	 * Opens the custom time picker for either time button; v is the button whose text gives the
	 * starting time and receives the result.
	 */
	public void timePicker(View v) {
		final TimePickerDialogN timePickerDialog = new TimePickerDialogN(v.getContext());
		timePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				// On dismissal the picked time is written in 24-hour "HH:mm" form, then reverted
				// with a toast when compareDate does not return 1, the same way as the date
				// pickers.
				if(v != null && (Button)v != null){
					String currValue = ((Button)v).getText().toString();
					((Button)v).setText(new SimpleDateFormat("HH:mm").format(timePickerDialog.getTime().getTime()));
					int comp_result = compareDate();
					if(comp_result != 1){
						((Button)v).setText(currValue);
						Toast.makeText(getApplicationContext(), MyUtils.getString(getBaseContext(), "attendance_invalid_range_msg", "", selectedLanguage), Toast.LENGTH_SHORT).show();
					}

				}
			}
		});
		// The confirm button closes the dialog, and the dismiss listener above takes its time.
		timePickerDialog.getTimePickerConfirmBtn().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				timePickerDialog.dismissTimePicker();
			}
		});
		String btnStr = ((Button)v).getText().toString();
		// Button text of one character or fewer opens the picker at 12:00.
		if(btnStr.isEmpty() || btnStr.trim().length()<=1){
			timePickerDialog.show(12, 00);
		}else{
			// Hour and minute come from splitting on ":" and dropping anything after a space in
			// the minute part; "09:30" and "09:30 PM" both give 9 and 30.
			int selHr = Integer.parseInt(btnStr.split(":")[0]);
			int selMin = Integer.parseInt(btnStr.split(":")[1].split(" ")[0]);
			timePickerDialog.show(selHr, selMin);
		}

	}

	/**
	 * Returns false when any date or time button holds one character or fewer after trimming, when
	 * the branch button is empty, or when the branch is "OTHERS" (any case) and the free-text
	 * branch is empty. Otherwise returns true.
	 */
	public boolean ValidInput(){
		if(btnClockInDate.getText().toString().trim().length()<=1){
			return false;
		}else if(btnClockOutDate.getText().toString().trim().length()<=1){
			return false;
		}else if(btnClockInTime.getText().toString().trim().length()<=1){
			return false;
		}else if(btnClockOutTime.getText().toString().trim().length()<=1){
			return false;
		}else if(btnBranchCode.getText().toString().isEmpty()){
			return false;
		}else{
			if(btnBranchCode.getText().toString().toUpperCase().equals("OTHERS") && editTextBranchCode.getText().toString().isEmpty()){
				return false;
			}
		}
		return true;
	}

	public void SubmitOnClick(View v){
		if(!ValidInput()){
			Toast.makeText(getApplicationContext(), MyUtils.getString(getBaseContext(), "attendance_fill_blanks_msg", "", selectedLanguage), Toast.LENGTH_SHORT).show();
			return;
		}

		// checkTimeOverlap blocks until the server answers, so it runs on a new thread, and every
		// UI change from here on is posted back with runOnUiThread.
		new Thread(new Runnable() {
			public void run() {
				if(!checkTimeOverlap()){
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), "Time overlapped", Toast.LENGTH_SHORT).show();
						}
					});

					return;
				}
				// Cleared after a passing check; only the next checkTimeOverlap call sets it
				// again.
				isValid = false;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						new AlertDialog.Builder(AttendanceModifyActivity.this).setMessage(MyUtils.getString(getBaseContext(), "attendance_confirm_submit_msg", "", selectedLanguage)).setCancelable(false)
								.setPositiveButton(MyUtils.getString(getBaseContext(), "attendance_submit", "", selectedLanguage), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										// The success message is shown and the screen closes
										// once the server has accepted the amendment.
										ApprovelRecord record = new ApprovelRecord();
										record.setSubscriberID(MyUtils.getUserInfo(getBaseContext(), "subscriberID"));
										record.setCompanyID(MyUtils.getUserInfo(getBaseContext(), "companyID"));
										record.setUserID(MyUtils.getUserInfo(getBaseContext(), "userID"));
										record.setRemark(editTextRemark.getText().toString());
										// The free-text branch is sent trimmed as specialDuty;
										// picking any branch other than "OTHERS" clears it.
										record.setSpecialDuty(editTextBranchCode.getText().toString().trim());
										record.setBranchCode(btnBranchCode.getText().toString());
										// Each timestamp is the date, a space, the first
										// space-separated part of the time text and ":00". For a
										// clock-out date X and time "18:05", the value is "X
										// 18:05:00".
										record.setTimeOut(btnClockOutDate.getText().toString() + " " + btnClockOutTime.getText().toString().split(" ")[0] + ":00");
										record.setTimeIn(btnClockInDate.getText().toString() + " " + btnClockInTime.getText().toString().split(" ")[0] + ":00");
										record.setShiftDate(textViewDutyDate.getText().toString());
										record.setSeqNo(strSeqNo);
										UpdateRecord(record);
									}
								}).setNegativeButton(MyUtils.getString(getBaseContext(), "attendance_cancel", "", selectedLanguage), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

							}
						}).show();
					}
				});
			}
		}).start();
	}

	/**
	 * Posts the amendment with Volley. On success it shows a toast and calls onBackPressed to
	 * leave the screen; on error it logs, shows a generic error toast and stays open, so the user
	 * can submit again.
	 */
	public void UpdateRecord(final ApprovelRecord record){
		RequestQueue queue = SSLCertUtils.getRequestQueue(this);
		StringRequest request = new StringRequest(Request.Method.POST, "https://www.timesheet-service.example:8888/applyAttendanceEdit",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Toast.makeText(AttendanceModifyActivity.this, MyUtils.getString(AttendanceModifyActivity.this, "attendance_submit_success", "", selectedLanguage), Toast.LENGTH_SHORT).show();
						onBackPressed();
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				VolleyLog.d("EC2", "Error: " + error.getMessage());
				Toast.makeText(AttendanceModifyActivity.this, MyUtils.getString(AttendanceModifyActivity.this, "error", "", selectedLanguage), Toast.LENGTH_SHORT).show();
			}
		}) {
			// Built on the first getParams call and then cached. The user, company and subscriber
			// IDs go through EncryptUtil.encrypt; the other fields are sent as they are.
			private Map<String, String> params;

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				if (params != null) {
					return params;
				}
				Map<String, String> p = new HashMap<String, String>();
				p.put("userID", EncryptUtil.encrypt(record.getUserID()));
				p.put("companyID", EncryptUtil.encrypt(record.getCompanyID()));
				p.put("subscriberID", EncryptUtil.encrypt(record.getSubscriberID()));
				p.put("remark", record.getRemark());
				p.put("specialDuty", record.getSpecialDuty());
				p.put("branchCode", record.getBranchCode());
				p.put("timeOut", record.getTimeOut());
				p.put("timeIn", record.getTimeIn());
				p.put("shiftDate", record.getShiftDate());
				p.put("seqNo", record.getSeqNo());
				// record.clear() runs only after every value has been copied into p, and any later
				// getParams call returns the cached map without reading the record again.
				record.clear();
				params = p;
				return p;
			}
		};
		queue.add(request);
	}
	/**
	 * Parses the clock-in and clock-out date-plus-time texts with
	 * DataConversionFunctions.StrDateToCalendar. Returns 1 when clock-in is before or equal to
	 * clock-out, -1 when it is later, and 0 when either text fails to parse; every caller in this
	 * class treats anything but 1 as invalid.
	 */
	public int compareDate(){
		Calendar startCal = DataConversionFunctions.StrDateToCalendar(btnClockInDate.getText().toString()+" "+btnClockInTime.getText().toString());
		Calendar endCal = DataConversionFunctions.StrDateToCalendar(btnClockOutDate.getText().toString()+" "+btnClockOutTime.getText().toString());
		if(startCal != null && endCal != null){
			return startCal.before(endCal) || startCal.equals(endCal)?1:-1;
		}
		return 0;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While the progress bar shows during an overlap check, every touch is consumed here and
		// never reaches the views, so nothing can be edited or pressed meanwhile.
		if (progressBar.getVisibility() == View.VISIBLE) {
			return true;

		}
		View v = getCurrentFocus();
		if ( v != null &&
				( ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_MOVE) &&
				v instanceof EditText &&
				!v.getClass().getName().startsWith("android.webkit.")) {
			int scrcoords[] = new int[2];
			v.getLocationOnScreen(scrcoords);
			// Moves the raw screen point into the focused view's parent coordinates so it can be
			// compared with its left, right, top and bottom. For example, a view with left 20
			// drawn at screen x 100 maps raw x 90 to 10, which lies left of 20, so the keyboard is
			// hidden.
			float x = ev.getRawX() + v.getLeft() - scrcoords[0];
			float y = ev.getRawY() + v.getTop() - scrcoords[1];
			if (x < v.getLeft() || x > v.getRight() || y < v.getTop() || y > v.getBottom())
				hideKeyboard(this);
		}
		// The event is still dispatched normally, so the touch that hid the keyboard also reaches
		// its target.
		return super.dispatchTouchEvent(ev);
	}

	public void hideKeyboard(Activity activity) {
		if (activity != null && activity.getWindow() != null && activity.getWindow().getDecorView() != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
			// The decor view's token hides the soft keyboard for the whole window, and clearing
			// focus from the content root takes focus off the EditText.
			imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
			activity.findViewById(android.R.id.content).clearFocus();
		}
	}

	/**
	 * Sends the user IDs, duty date and proposed clock-in and clock-out to the server and waits
	 * for the reply. It runs on SubmitOnClick's worker thread because block() waits, with no
	 * timeout, until a listener opens the condition.
	 */
	public boolean checkTimeOverlap(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressBar.setVisibility(View.VISIBLE);
			}
		});
		RequestQueue queue = SSLCertUtils.getRequestQueue(this);
		final ConditionVariable block = new ConditionVariable(false);
		StringRequest request = new StringRequest(Request.Method.POST, "https://www.timesheet-service.example:8888/checkTimeOverlap",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// A trimmed reply of exactly two characters counts as no overlap and sets
						// isValid; any other reply, or an error, leaves it false.
						if(response.trim().length()==2){
							isValid = true;
						}else{
							isValid = false;
						}
						block.open();
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				isValid = false;
				block.open();
				VolleyLog.d("EC2", "Error: " + error.getMessage());
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> p = new HashMap<String, String>();
				p.put("userID", EncryptUtil.encrypt(MyUtils.getUserInfo(getBaseContext(), "userID")));
				p.put("companyID", EncryptUtil.encrypt(MyUtils.getUserInfo(getBaseContext(), "companyID")));
				p.put("subscriberID", EncryptUtil.encrypt(MyUtils.getUserInfo(getBaseContext(), "subscriberID")));
				// The duty date comes from the intent's shiftDate extra, while the times are built
				// from the buttons in the same format as in SubmitOnClick.
				p.put("dutyDate", getIntent().getStringExtra("shiftDate"));
				p.put("timeIn", btnClockInDate.getText().toString() + " " + btnClockInTime.getText().toString().split(" ")[0] + ":00");
				p.put("timeOut", btnClockOutDate.getText().toString()+" "+btnClockOutTime.getText().toString().split(" ")[0]+":00");
				return p;
			}
		};
		queue.add(request);
		// Wait on this worker thread until the server has answered
		block.block();
		// Resets the condition after the wait; block is local, so each call uses a new one.
		block.close();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressBar.setVisibility(View.GONE);
			}
		});
		// True only when the reply passed the two-character test; otherwise SubmitOnClick shows
		// the overlap toast and stops.
		return this.isValid;
	}
}
