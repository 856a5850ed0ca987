/*
 * Leave application screen: the user picks a leave type, a full-day or half-day session, a start
 * and end date, an optional hour count, a remark and a photo attachment, then submits it as a
 * multipart POST. onCreate fills the static labels and the duration spinner, seeds both dates from
 * the intent strings "strFrom" and "strTo", and calls getLeaveType, whose response fills
 * leaveTypeObjects and the type spinner. ApplyLeave reads the spinner positions and the dateFrom
 * and dateTo fields, works out the day count, and hands a parameter map and attachmentBitmap to
 * ApplyLeaveActivityTask. Submitting before the leave type response arrives only shows an error
 * message.
 */
package hk.com.evvabex.ecwork.activity.leave;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.squareup.timessquare.CalendarPickerView;

import hk.com.evvabex.ecwork.Constance;
import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.base.BaseActivity;
import hk.com.evvabex.ecwork.base.BaseLoadData;
import hk.com.evvabex.ecwork.utils.EncryptUtil;
import hk.com.evvabex.ecwork.utils.MultipartUtility;
import hk.com.evvabex.ecwork.utils.MyUtils;
import hk.com.evvabex.ecwork.utils.SSLCertUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplyLeaveActivity2 extends BaseActivity {

    /**
     * Spinner for leave types; its positions index leaveTypeObjects one for one, since
     * getLeaveType adds to both lists in the same loop step.
     */
    private Spinner leaveTypeSelected;
    /**
     * Null until the getLeaveType response arrives; ApplyLeave checks for that and refuses to
     * submit.
     */
    private List<LeaveTypeObject> leaveTypeObjects;
    private Spinner leaveDurationSpinner;
	/**
	 * Built in the same order as the localized labels in durationList2 (full day, AM, PM), so a
	 * spinner position maps straight to an entry here.
	 */
	private List<LeaveDurationObject> leaveDurationObjects;
    /**
     * Index of the attachment ImageView that receives the next picked image; when it equals
     * attachmentImages.size(), ApplyLeaveAttachment shows the limit message.
     */
    private int attachmentImageCounter;
	private List<ImageView> attachmentImages;
	/**
	 * Last image picked; it is the only bitmap passed to the upload task, even though three
	 * preview slots exist.
	 */
	private Bitmap attachmentBitmap;
	/**
	 * Selected start and end dates; the pickers keep dateFrom on or before dateTo by pulling the
	 * other date along when needed.
	 */
	private Calendar dateFrom;
	private Calendar dateTo;
    private CalendarPickerView calendarView;
	private View progressBar;
    private TextView startDateEditText;
    private TextView endDateEditText;
	private EditText remark;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private RelativeLayout leaveHourApplowRow;
	private TextView applyLeaveHourText;
	private Button timePickerCancelButton;
	private Button timePickerConfirmButton;
	private hk.com.evvabex.ecwork.activity.TimePickerDialogN timePickerDialog;
	private View timePickerView;
	/**
	 * Hour count from the time picker, set to "0" on cancel; it stays null if the picker was never
	 * opened.
	 */
	private String leaveHourInput;
	String mCurrentPhotoPath;
	/**
	 * yyyy-MM-dd strings of the two dates, first taken from the intent and then rewritten by
	 * updateDateEditText.
	 */
	private String strFrom,strTo;


	//TextView static 
	private TextView leave_tab_apply_leave_type;
	private TextView leave_tab_apply_leave_duration;
	private TextView leave_tab_apply_leave_date;
	private TextView leave_tab_apply_leave_to;
	private TextView leave_tab_apply_attachment_title;

	private int clickFlag;

	/**
	 * Order matters here: the dates are parsed before the date fields show strFrom and strTo, and
	 * the leave type request is started last, once every view it touches has been looked up.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_leave2);

		getWindow().setBackgroundDrawableResource(R.mipmap.main_background);

		String language = MyUtils.getLanguage(this);

		progressBar = findViewById(R.id.progress_loading_bar);
		progressBar.setVisibility(View.VISIBLE);

		// The toolbar action button is the submit control and calls ApplyLeave.
		configToolBar(MyUtils.getString(this, "applyLeave", "", language), MyUtils.getString(this, "attendance_submit", "", language), new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ApplyLeave();
			}
		});

		// Sets the JVM default locale from the app language ("chi" gives zh-HK, "prc" gives zh-CN,
		// anything else gives English). Formatters created later without an explicit locale, such
		// as the hour format in timePicker, use it.
		if (language.equals("chi")) {
			Locale.setDefault(new Locale("zh", "HK"));
		} else if (language.equals("prc")) {
			Locale.setDefault(new Locale("zh", "CN"));
		} else {
			Locale.setDefault(new Locale("en"));
		}

        int selectedType = 0;

        // Intent extras: "apply_leave_selected_type" is the initial leave type position (0 when
        // absent); "strFrom" and "strTo" are yyyy-MM-dd dates.
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            selectedType = extras.getInt("apply_leave_selected_type");
            strFrom = extras.getString("strFrom");
            strTo = extras.getString("strTo");
        }

        // Both Calendars are created before parsing, so if a string does not parse the date keeps
        // the current time instead of being null.
        try {
            dateFrom = Calendar.getInstance();
            dateTo = Calendar.getInstance();
            dateFrom.setTime(sdf.parse(strFrom));
            dateTo.setTime(sdf.parse(strTo));

        } catch (ParseException e) {
            e.printStackTrace();
        }
        //set Leave tab apply text
		leaveTypeSelected = (Spinner) findViewById(R.id.leave_tab_apply_leave_spinner);
		leave_tab_apply_leave_type = (TextView) findViewById(R.id.leave_tab_apply_leave_type);
        leave_tab_apply_leave_duration = (TextView) findViewById(R.id.leave_tab_apply_leave_duration);
        leave_tab_apply_leave_date = (TextView) findViewById(R.id.leave_tab_apply_leave_date);
        leave_tab_apply_leave_to = (TextView) findViewById(R.id.leave_tab_apply_leave_to);
        leave_tab_apply_attachment_title = (TextView) findViewById(R.id.leave_tab_apply_attachment_title);

		leave_tab_apply_leave_type.setText(MyUtils.getString(this, "type", "", language));
        leave_tab_apply_leave_duration.setText(MyUtils.getString(this, "leaveDuration", "", language));
        leave_tab_apply_leave_date.setText(MyUtils.getString(this, "dateFrom", "", language));
        leave_tab_apply_leave_to.setText(MyUtils.getString(this, "dateTo", "", language));
        leave_tab_apply_attachment_title.setText(MyUtils.getString(this, "attachment", "", language));

        //Dropdown list of leave durations
        leaveDurationSpinner = (Spinner) findViewById(R.id.leave_tab_apply_leave_duration_spinner);

        leaveDurationObjects = new ArrayList<LeaveDurationObject>();
        leaveDurationObjects.add(new LeaveDurationObject(LeaveDurationObject.FULL_DAY));
        leaveDurationObjects.add(new LeaveDurationObject(LeaveDurationObject.AM));
        leaveDurationObjects.add(new LeaveDurationObject(LeaveDurationObject.PM));

        // Localized labels for the duration spinner, in the same order as leaveDurationObjects.
        final String[] durationList2 = {MyUtils.getString(this, "fullDay", "", language), MyUtils.getString(this, "am", "", language), MyUtils.getString(this, "pm", "", language)};

        // Listener that takes the first element of the response as an array, turns each entry into
        // an item and skips entries that fail to parse; an empty response returns early.
        LeaveLoadData tempA = new LeaveLoadData(ApplyLeaveActivity2.this);
        tempA.setListener(new BaseLoadData.BaseActionListener() {
            @Override
            public void onSuccess(Activity activity, JSONArray response, Map<String, Object> result) {
                JSONArray data = MyUtils.getJSONArray(response, 0);
                List<LeaveTab1Item> items = new ArrayList<LeaveTab1Item>();

                if (response == null)
                    return;

                if (data.length() <= 0)
                    return;

                for (int i = 0; i < data.length(); ++i)
                    try {
                        items.add(new LeaveTab1Item(data.getJSONObject(i)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }                  
            }

            // On error the progress bar is hidden and the localized "error" message is shown.
            @Override
            public void onErrorResponse(Activity activity, Exception error, Map<String, Object> result) {
                progressBar.setVisibility(View.GONE);
                String language = MyUtils.getLanguage(activity);
                showMessage(MyUtils.getString(activity, "error", "", language));
            }
        });

        // Same pattern as above for the public holiday and special holiday data, building
        // LeavePHSHItem entries.
        LeaveLoadPHSHData temp = new LeaveLoadPHSHData(ApplyLeaveActivity2.this);
        temp.setListener(new BaseLoadData.BaseActionListener() {
            @Override
            public void onSuccess(Activity activity, JSONArray response, Map<String, Object> result) {
                JSONArray data = MyUtils.getJSONArray(response, 0);
                List<LeavePHSHItem> items = new ArrayList<LeavePHSHItem>();

                if (response == null)
                    return;

                if (data.length() <= 0)
                    return;

                for (int i = 0; i < data.length(); ++i)
                    try {
                        items.add(new LeavePHSHItem(data.getJSONObject(i)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }

            @Override
            public void onErrorResponse(Activity activity, Exception error, Map<String, Object> result) {
                progressBar.setVisibility(View.GONE);
                String language = MyUtils.getLanguage(activity);
                showMessage(MyUtils.getString(activity, "error", "", language));
            }
        });


        //set leave duration dropdown list
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(ApplyLeaveActivity2.this, android.R.layout.simple_spinner_dropdown_item, durationList2);
		// Position 0 is the full-day session, so full day is the default duration.
		leaveDurationSpinner.setAdapter(adapter);
		leaveDurationSpinner.setSelection(0);

		//*************************** Leave Date Section *******************************//
		/**
         * Pick the start and end dates with a date picker dialog
		 */
		startDateEditText = (TextView)findViewById(R.id.leave_tab_apply_leave_start_date2);

        startDateEditText.setText(strFrom);

		// Opens a date picker on the current start date. Picking a start date later than the end
		// date moves the end date to the same day. Example: start 10th and end 8th gives 10th to
		// 10th.
		startDateEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Guards against a null start date so the picker always has a year, month and day
				// to open on.
				if (dateFrom == null)
					dateFrom = Calendar.getInstance();

				DatePickerDialog dg = new DatePickerDialog(ApplyLeaveActivity2.this, new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

						Calendar c = Calendar.getInstance();
						c.set(Calendar.YEAR ,year);
						c.set(Calendar.MONTH ,monthOfYear);
						c.set(Calendar.DAY_OF_MONTH ,dayOfMonth);
						dateFrom = c ;

						// When both dates end up equal, dateTo and dateFrom refer to one Calendar
						// instance. Each pick builds a new Calendar, so that shared instance is
						// never changed in place.
						if (dateTo == null || dateTo.before(dateFrom)) {
							dateTo = dateFrom;
						}

						Log.i("dateFrom1", String.valueOf(dateFrom));
						// set update date edit text
						updateDateEditText();
						Log.i("dateFrom2", String.valueOf(dateFrom));
					}
				}, dateFrom.get(Calendar.YEAR), dateFrom.get(Calendar.MONTH), dateFrom.get(Calendar.DAY_OF_MONTH));
				dg.show();
			}
		});

		// The hour row is shown only when the stored flag is exactly the string "true"; a missing
		// preference hides it.
		SharedPreferences preferences = getSharedPreferences("my_application", MODE_PRIVATE);
		String leaveByHour = preferences.getString("leave_taken_by_hour_true_false_flag", null);

		leaveHourApplowRow = (RelativeLayout)  findViewById(R.id.leave_hour_row);
		applyLeaveHourText = (TextView) findViewById(R.id.leave_tab_hour_text2);
		if("true".equals(leaveByHour)){
			leaveHourApplowRow.setVisibility(View.VISIBLE);
			applyLeaveHourText.setVisibility(View.VISIBLE);

			applyLeaveHourText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					timePicker(v);
				}
			});
		} else {
			leaveHourApplowRow.setVisibility(View.GONE);
			applyLeaveHourText.setVisibility(View.GONE);
		}


		endDateEditText = (TextView)findViewById(R.id.leave_tab_apply_leave_end_date2);
        endDateEditText.setText(strTo);

		// Mirror of the start date picker: picking an end date before the start date moves the
		// start date to the same day.
		endDateEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (dateTo == null)
					dateTo = Calendar.getInstance();

				DatePickerDialog dg = new DatePickerDialog(ApplyLeaveActivity2.this, new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

						Calendar c = Calendar.getInstance();
						c.set(Calendar.YEAR ,year);
						c.set(Calendar.MONTH ,monthOfYear);
						c.set(Calendar.DAY_OF_MONTH ,dayOfMonth);
						dateTo = c ;

						if (dateFrom == null || dateFrom.after(dateTo)) {
							dateFrom = dateTo;
						}
						Log.i("dateTo1", String.valueOf(dateTo));
						// set update date edit text
						updateDateEditText();
						Log.i("dateTo2", String.valueOf(dateTo));
					}
				}, dateTo.get(Calendar.YEAR), dateTo.get(Calendar.MONTH), dateTo.get(Calendar.DAY_OF_MONTH));
				dg.show();
			}
		});

        // The progress bar is hidden here, before the leave type request finishes; the request
        // only hides it again on error.
        progressBar.setVisibility(View.GONE);

        //*********init attachment images
        attachmentImageCounter = 0;
        // Three preview slots in fixed order; their count is the attachment limit checked in
        // ApplyLeaveAttachment and onActivityResult.
        attachmentImages = new ArrayList<ImageView>();
        attachmentImages.add((ImageView) findViewById(R.id.leave_tab_apply_attachment_image_1));
        attachmentImages.add((ImageView) findViewById(R.id.leave_tab_apply_attachment_image_2));
        attachmentImages.add((ImageView) findViewById(R.id.leave_tab_apply_attachment_image_3));

        //*************************** Remark input text *********************************
        TextView tempTitle = (TextView) findViewById(R.id.leave_tab_apply_remark_title);
        tempTitle.setText(MyUtils.getString(this, "remark", "", language));

        // Called last so that leaveTypeSelected, progressBar and the other views already exist
        // when the response callback runs.
        remark = (EditText) findViewById(R.id.leave_tab_apply_remark);
        //Add leave types into dropdown list box
       	getLeaveType(selectedType);
	}

	/**
	 * If a photo path was recorded, that file is deleted when the screen is destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (StringUtils.isNotBlank(mCurrentPhotoPath)){
			File photoFile = new File(mCurrentPhotoPath);
			if(photoFile.exists()){
				photoFile.delete();
			}
		}
	}

	/**
	 * Opens the hour picker at 0:00. Confirm shows the picked hour as, for example, "4Hr" and
	 * stores timeGetHour() in leaveHourInput; cancel stores "0". The listeners use the local
	 * dialog, not the field of the same name.
	 */
	public void timePicker(View view){
		// Dialog
		hk.com.evvabex.ecwork.activity.TimePickerDialogN timePickerDialog = new hk.com.evvabex.ecwork.activity.TimePickerDialogN(view.getContext());
		timePickerDialog.show(0, 0);
	    timePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
	        @Override
	        public void onDismiss(DialogInterface dialog) {

	        }
	    });
		// Kept in a field so the view that opened the picker is still reachable once the dialog is
		// gone.
		timePickerView = view;

		// The confirm handler acts only when the clicked view is this same button instance, and it
		// always closes the dialog afterwards.
		timePickerConfirmButton = timePickerDialog.getTimePickerConfirmBtn();
		timePickerConfirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Button b1 = (Button)v;
				if(b1 == timePickerConfirmButton){
					SimpleDateFormat sdf = new SimpleDateFormat("H");
					applyLeaveHourText.setText(sdf.format(timePickerDialog.getTime().getTime())+"Hr");
					leaveHourInput = timePickerDialog.timeGetHour();
					timePickerDialog.dismissTimePicker();
				}
			}
		});

		// Cancel resets the hour to "0" instead of keeping the last confirmed value, but the "Hr"
		// label is left as it was.
		timePickerCancelButton = timePickerDialog.getTimePickerCancelBtn();
		timePickerCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Button b1 = (Button)v;
				if(b1 == timePickerCancelButton){
					leaveHourInput = "0";
					timePickerDialog.dismissTimePicker();
				}
			}
		});
	}

	//set leave type dropdown list
	private void getLeaveType(final int selectedType){
		// Loads the company's leave types and fills the type spinner, then selects selectedType.
		// The subscriber and company IDs are encrypted and URL-encoded as two path segments of a
		// GET request.
		final String subscriberId = MyUtils.getUserSubscriberId(this);
        final String companyId = MyUtils.getUserCompanyId(this);

		String url = "https://ecwork.example:8888/getLeaveType/" + URLEncoder.encode(EncryptUtil.encrypt(subscriberId)) + "/" + URLEncoder.encode(EncryptUtil.encrypt(companyId));
	
		// A new Volley queue is made for this single request and stopped in both the success and
		// error callbacks.
		final RequestQueue queue = Volley.newRequestQueue(this, SSLCertUtils.getHurlStack(this));

		JsonArrayRequest jsonObjectRequest = new JsonArrayRequest(Request.Method.GET, url, null, new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {
				// Rebuilds leaveTypeObjects and the label list together. An entry whose fields
				// fail to parse is left out of both lists, so spinner position i still matches
				// leaveTypeObjects.get(i).
				queue.stop();
				String language = MyUtils.getLanguage(ApplyLeaveActivity2.this);
				leaveTypeObjects = new ArrayList<LeaveTypeObject>();
                List<String> leaveTypeList = new ArrayList<String>();
				// The label comes from the description matching the app language: "chi" and "prc"
				// pick their own fields, and any other value uses English.
				for(int a=0; a<response.length(); a++){
					JSONObject j = MyUtils.getJSONObject(response,a);
					try {
						LeaveTypeObject temp = new LeaveTypeObject(j);
						leaveTypeObjects.add(temp);
						if("chi".equals(language)){
							leaveTypeList.add(temp.getLeaveDescriptionChi());
						} else if ("prc".equals(language)){
							leaveTypeList.add(temp.getLeaveDescriptionPrc());
						} else {
							leaveTypeList.add(temp.getLeaveDescriptionEng());
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				leaveTypeSelected = (Spinner) findViewById(R.id.leave_tab_apply_leave_spinner);
				String[] arrA = leaveTypeList.toArray(new String[leaveTypeList.size()]);

				ArrayAdapter<String> adapterDuration = new ArrayAdapter<String>(ApplyLeaveActivity2.this, android.R.layout.simple_spinner_dropdown_item, arrA);
				leaveTypeSelected.setAdapter(adapterDuration);
                // Applies the type position passed in through the intent.
                leaveTypeSelected.setSelection(selectedType);
				leaveTypeSelected.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(final AdapterView<?> parent, final View view, final int pos, final long id) {

                    }

					@Override
					public void onNothingSelected(final AdapterView<?> parent) {

					}
				});
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				queue.stop();
				progressBar.setVisibility(View.GONE);
				String language = MyUtils.getLanguage(ApplyLeaveActivity2.this);
				showMessage(MyUtils.getString(ApplyLeaveActivity2.this, "error", "", language));
			}
		});

		queue.add(jsonObjectRequest);
	} 
	//****************************************************************************

	/**
	 * Leave Duration object
	 *
	 */
	private class LeaveDurationObject {

		/**
		 * Codes for the three session choices; ApplyLeave maps them to the session letters "F",
		 * "A" and "P".
		 */
		public static final int FULL_DAY = 1;
		public static final int AM = 2;
		public static final int PM = 3;

		public int duration;

		public LeaveDurationObject(int duration) {
			this.duration = duration;
		}
	}
	//****************************************************************************

	private class LeaveTypeObject {

		/**
		 * One leave type from the server. Fields whose keys are missing keep their Java defaults:
		 * null, 0 or false.
		 */
		private String leaveTypeCode;
		private String leaveDescriptionEng;
		private String leaveDescriptionChi;
		private String leaveDescriptionPrc;
		private int leaveTypeOrder;
		private boolean checkBalanceInLeave;

		/**
		 * Reads each key only if present. A present but mistyped value, such as a non-numeric
		 * leaveTypeOrder, throws JSONException, which getLeaveType catches to skip that entry.
		 */
		public LeaveTypeObject(JSONObject j) throws JSONException {
			if(j.has("leaveTypeCode"))
				setLeaveTypeCode(j.getString("leaveTypeCode"));

			if(j.has("leaveDescriptionEng"))
				setLeaveDescriptionEng(j.getString("leaveDescriptionEng"));

			if(j.has("leaveDescriptionChi"))
				setLeaveDescriptionChi(j.getString("leaveDescriptionChi"));

			if(j.has("leaveDescriptionPrc"))
				setLeaveDescriptionPrc(j.getString("leaveDescriptionPrc"));

			if(j.has("leaveTypeOrder"))
				setLeaveTypeOrder(j.getInt("leaveTypeOrder"));

			if(j.has("checkBalanceInLeave"))
				setCheckBalanceInLeave(j.getBoolean("checkBalanceInLeave"));
		}

		public String getLeaveTypeCode() {
			return leaveTypeCode;
		}

		public void setLeaveTypeCode(String leaveTypeCode) {
			this.leaveTypeCode = leaveTypeCode;
		}

		public String getLeaveDescriptionEng() {
			return leaveDescriptionEng;
		}

		public void setLeaveDescriptionEng(String leaveDescriptionEng) {
			this.leaveDescriptionEng = leaveDescriptionEng;
		}

		public String getLeaveDescriptionChi() {
			return leaveDescriptionChi;
		}

		public void setLeaveDescriptionChi(String leaveDescriptionChi) {
			this.leaveDescriptionChi = leaveDescriptionChi;
		}

		public String getLeaveDescriptionPrc() {
			return leaveDescriptionPrc;
		}

		public void setLeaveDescriptionPrc(String leaveDescriptionPrc) {
			this.leaveDescriptionPrc = leaveDescriptionPrc;
		}

		public int getLeaveTypeOrder() {
			return leaveTypeOrder;
		}

		public void setLeaveTypeOrder(int leaveTypeOrder) {
			this.leaveTypeOrder = leaveTypeOrder;
		}

		public boolean isCheckBalanceInLeave() {
			return checkBalanceInLeave;
		}

		public void setCheckBalanceInLeave(boolean checkBalanceInLeave) {
			this.checkBalanceInLeave = checkBalanceInLeave;
		}
	}

	//****************************************************************************

	/**
	 * Show the selected dates in the date fields
	 *
	 */
	public void updateDateEditText(){
		// Formats both dates as yyyy-MM-dd into strFrom and strTo and shows them; a null date
		// leaves its field blank.
		if (dateFrom != null) {
			strFrom = sdf.format(dateFrom.getTime());
		} else {
			strFrom = null;
		}
		if (dateTo != null) {
			strTo = sdf.format(dateTo.getTime());
		} else {
			strTo = null;
		}

		startDateEditText.setText(strFrom);
		endDateEditText.setText(strTo);
	}
 	//****************************************************************************
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Only a successful result is handled. A failing bitmap load shows a localized error toast
		// and leaves the slots unchanged.
		if (resultCode == RESULT_OK) {
			Bitmap currentBitmap = null;
			try{
				currentBitmap = getBitmapOnActivityResult(requestCode, resultCode, data);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(ApplyLeaveActivity2.this, MyUtils.getString(ApplyLeaveActivity2.this, "error", "", MyUtils.getLanguage(ApplyLeaveActivity2.this)), Toast.LENGTH_LONG).show();
			}

			// The bitmap goes into the slot at attachmentImageCounter, provided that slot exists.
			if (currentBitmap != null && attachmentImages.size() > attachmentImageCounter) {
				Display display = getWindowManager().getDefaultDisplay();
				Point outSize = new Point();
				display.getSize(outSize);
				// The preview is 80 pixels wide and its height follows the image's aspect ratio.
				// Example: a 1200x900 image gives a ratio of 0.75 and a height of 60.
				int imageWidth = (80);

				float heightFloat = ((float)currentBitmap.getHeight() / (float)currentBitmap.getWidth());

				ImageView imageView = attachmentImages.get(attachmentImageCounter);
				imageView.setImageBitmap(currentBitmap);
				imageView.getLayoutParams().width = imageWidth;
				imageView.getLayoutParams().height = (int) (imageWidth * heightFloat);
				imageView.requestLayout();

				// Remembered for upload; a later pick replaces it.
				attachmentBitmap = currentBitmap;
			} else {
				Log.i("EC2", "image is null");
			}
		}

		if (resultCode == RESULT_CANCELED) {
			Log.i("EC2", "No result");
		}
	}
	//****************************************************************************
	
	public void ApplyLeaveAttachment(View view) {
		// From API 33 on, the storage read permission is treated as granted without checking.
		boolean storageGet = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
		if (Build.VERSION.SDK_INT >= 33) {
			storageGet = true;
		}
		// Without permission the request is made and nothing else happens;
		// onRequestPermissionsResult calls back in on a grant.
		if (!storageGet) {
			int permsRequestCode = Constance.REQUEST_READ_EXTERNAL_STORAGE;
			String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE};
			ActivityCompat.requestPermissions(this, perms, permsRequestCode);
		} else {
			String language = MyUtils.getLanguage(this);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// While a free slot remains, a dialog offers camera, gallery or cancel. Once all three
			// slots are taken, only the limit message is shown.
			if (attachmentImages.size() > attachmentImageCounter) {
				builder.setTitle(MyUtils.getString(this, "attachImage", "", language));
				CharSequence[] items = new CharSequence[] {
						MyUtils.getString(this, "camera", "", language),
						MyUtils.getString(this, "gallery", "", language),
						MyUtils.getString(this, "cancel", "", language) };
				builder.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						switch(item) {
							case 0:
								cameraIntent();
								break;
							case 1:
								galleryIntent();
								break;
							case 2:
								dialog.dismiss();
								break;
							default:
								dialog.dismiss();
								break;
						}
					}
				});
			} else {
				builder.setMessage("Max 3 attachment");
				builder.setPositiveButton(MyUtils.getString(this, "ok1", "", MyUtils.getLanguage(this)), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
			}
			builder.show();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// On a grant, the attachment chooser is reopened with a null view; that method does not
		// read its view argument.
		if (requestCode == Constance.REQUEST_READ_EXTERNAL_STORAGE) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				ApplyLeaveAttachment(null);
			}
		}
	}

	//****************************************************************************

	/**
	 * Apply leave
	 */
	public void ApplyLeave() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		// Refuses to submit, showing a localized "must be filled" message, unless both dates are
		// set.
		if (dateFrom == null || dateFrom.getTime() == null || dateTo == null || dateTo.getTime() == null) {
			String language = MyUtils.getLanguage(this);
			showMessage(MyUtils.getString(this, "date", "", language) + " " + MyUtils.getString(this, "mustBeFilled", "", language));
			return;
		}

		// The leave type list only exists after the getLeaveType response, so an early tap is
		// rejected with the error message.
		if (leaveTypeObjects == null) {
			showMessage(MyUtils.getString(this, "error", "", MyUtils.getLanguage(this)));
			return;
		}

		// Spinner positions are used as list indexes, which relies on the lists and adapters being
		// built in matching order.
		LeaveTypeObject type = leaveTypeObjects.get(leaveTypeSelected.getSelectedItemPosition());
		LeaveDurationObject leaveDurationObject = leaveDurationObjects.get(leaveDurationSpinner.getSelectedItemPosition());
		String leaveSession;
		// Starts at one day; an AM or PM session halves the per-day value, and the session letter
		// goes to the server as leaveSession.
		double noOfDay = 1;
		if(leaveDurationObject.duration == LeaveDurationObject.AM){
			leaveSession = "A";
			noOfDay = noOfDay*0.5;
		} else if (leaveDurationObject.duration == LeaveDurationObject.PM){
			leaveSession = "P";
			noOfDay = noOfDay*0.5;
		} else{
			leaveSession = "F";
		}
		// The day count uses long integer division of the millisecond gap, plus one, so the end
		// date counts too. For example, from the 3rd to the 5th the gap is 2 days, giving 3 full
		// days or 1.5 half days. Both dates are taken at midnight, as a date picker keeps the time
		// of day it was opened at.
		noOfDay = noOfDay*(((MyUtils.getZeroTimeDate(dateTo.getTime()).getTime() - MyUtils.getZeroTimeDate(dateFrom.getTime()).getTime())/(86400000))+1);

		Map<String, String> parameters = new HashMap<String, String>();
		// Subscriber, company and user IDs are encrypted before sending; the approver ID, remark
		// and other fields go as they are.
		parameters.put("subscriberId", EncryptUtil.encrypt(MyUtils.getUserSubscriberId(this)));
		parameters.put("companyId", EncryptUtil.encrypt(MyUtils.getUserCompanyId(this)));
		parameters.put("userId", EncryptUtil.encrypt(MyUtils.getUserUserId(this)));
		parameters.put("approverId", MyUtils.getUserApproverId(this));
		parameters.put("remark", remark.getText().toString());
		// Removes ".0" so whole numbers are sent without a decimal: 3.0 becomes "3", while 1.5
		// stays "1.5".
		parameters.put("leaveDaysCount", String.valueOf(noOfDay).replace(".0", ""));
		parameters.put("leaveSession", leaveSession);
		parameters.put("leaveToDate", dateTo != null ? sdf.format(dateTo.getTime()) : "");
		parameters.put("leaveFromDate", dateFrom != null ? sdf.format(dateFrom.getTime()) : "");
		parameters.put("leaveDescriptionPrc", type.getLeaveDescriptionPrc());
		parameters.put("leaveDescriptionChi", type.getLeaveDescriptionChi());
		parameters.put("leaveDescriptionEng", type.getLeaveDescriptionEng());
		parameters.put("leaveTypeCode", type.getLeaveTypeCode());
		parameters.put("leaveHour",leaveHourInput);

		// The task takes the map and current attachment; the rest of its work runs on a background
		// thread.
		ApplyLeaveActivityTask task = new ApplyLeaveActivityTask(this, "https://ecwork.example:8888/and/applyLeave", "POST", parameters, attachmentBitmap);
		task.execute();
	}
	//****************************************************************************

	private class ApplyLeaveActivityTask extends AsyncTask<Void, Integer, Boolean> {

		/**
		 * Snapshot of the request inputs; selectedLanguage is read once at construction for the
		 * result messages.
		 */
		private Activity activity;
		private String api;
		private String method;
		private Map<String, String> parameters;
		private Map<String, Object> response;
		private String selectedLanguage;
		private Bitmap attachmentBitmap;

		public ApplyLeaveActivityTask(Activity activity, String api, String method, Map<String, String> parameters, Bitmap attachmentBitmap) {
			this.activity = activity;
			this.api = api;
			this.method = method;
			this.parameters = parameters;

			this.selectedLanguage = MyUtils.getLanguage(activity);
			this.attachmentBitmap = attachmentBitmap;
		}

		public void onPreExecute() {
			Log.i("EC2", "ApplyLeaveActivityTask - onPreExecute");

			// Shows the progress bar and blocks touches on the window until onPostExecute clears
			// the flag, so the form cannot be edited or resubmitted during upload.
			progressBar.setVisibility(View.VISIBLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		}

		public Boolean doInBackground(Void... voids) {

			Log.i("EC2", "ApplyLeaveActivityTask - doInBackground");

			// Any exception leaves response null, and doInBackground still returns true;
			// onPostExecute reports the failure by checking response.
			try {
				MultipartUtility multipart = new MultipartUtility(activity, api, "UTF-8");

				// Each parameter becomes a form field in the map's iteration order, followed by a
				// fixed "tail" field.
				for (String key : parameters.keySet()) {
					multipart.addFormField(key, parameters.get(key));
				}

				multipart.addFormField("tail", "tail");

				// The attachment is scaled to at most Constance.MAX_BITMAP_SIZE, JPEG-compressed
				// at Constance.COMPRESS_RATIO, and sent as part "attach" with file name "a".
				if (attachmentBitmap != null) {
					Bitmap resize = MyUtils.ScaleDown(attachmentBitmap, Constance.MAX_BITMAP_SIZE, true);
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					resize.compress(Bitmap.CompressFormat.JPEG, Constance.COMPRESS_RATIO, out);
					InputStream fileInput = new ByteArrayInputStream(out.toByteArray());
					multipart.addInputStreamPart("attach", "a", fileInput);
				}

				response = multipart.finishAndReturn();
			} catch (Exception e) {
				e.printStackTrace();
			}
            return true;
		}

		public void onProgressUpdate(Integer... values) {
		}

		/**
		 * Runs on the main thread: it hides the progress bar, restores touch input, then reports
		 * the outcome.
		 */
		public void onPostExecute(final Boolean b) {
			progressBar.setVisibility(View.GONE);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

			if (response == null) {
				showMessage(MyUtils.getString(activity, "error", "", selectedLanguage));
				return;
			}

			// The "status" entry is cast straight to int and must be present and numeric.
			int status = (int) response.get("status");
			// On status 200 a success dialog opens, and its OK button closes the screen.
			if (200 == status) {
				String message = MyUtils.getString(activity, "applyLeaveSuccess", "", selectedLanguage);
				AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
				dialog.setMessage(message);
				dialog.setPositiveButton(MyUtils.getString(ApplyLeaveActivity2.this, "ok1", "", MyUtils.getLanguage(ApplyLeaveActivity2.this)), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ApplyLeaveActivity2.this.finish();
					}
				});
				dialog.create().show();
			} else {
				// For any other status, the server's "data" text, with newlines removed, is used
				// as the key of the localized message to show.
				showMessage(MyUtils.getString(activity, ((String)response.get("data")).replace("\n",""), "", selectedLanguage));
			}
		}
	}
}
