/*
 * Builds the leave application form: a leave type spinner, a range calendar, start and end date
 * fields with date pickers, a full day/AM/PM choice and up to three image attachments. Both date
 * pickers share one Calendar, myCalendar, which each label formats and selects in the calendar
 * view, so either dialog opens on the last date picked in either. ApplyLeaveAttachment offers
 * camera or gallery while an image slot is free. onActivityResult fills the slots in order and
 * advances attachmentImageCounter. The toolbar submit button calls ApplyLeaveSubmit, which only
 * logs.
 */
package hk.com.evvabex.ecwork.activity.leave;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.squareup.timessquare.CalendarPickerView;

import hk.com.evvabex.ecwork.Constance;
import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.base.BaseActivity;
import hk.com.evvabex.ecwork.utils.MyUtils;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ApplyLeaveActivity extends BaseActivity {

    /**
     * It covers one year back to two years ahead in RANGE mode. The labels call selectDate on it
     * and catch IllegalArgumentException for dates outside that span.
     */
    private CalendarPickerView calendarView;

    private EditText startDateEditText;
    private EditText endDateEditText;

    /**
     * Both pickers share this object: each dialog opens on its fields, and each pick overwrites
     * them.
     */
    private Calendar myCalendar;

    /**
     * The three slots are filled in order. attachmentImageCounter is the index of the next free
     * slot and equals the number filled, from 0 to 3.
     */
    private List<ImageView> attachmentImages;
    private int             attachmentImageCounter;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_leave);

        // Labels come from MyUtils by key in the stored language, not from Android string
        // resources.
        String selectedLanguage = MyUtils.getLanguage( ApplyLeaveActivity.this );
        String title = MyUtils.getString(ApplyLeaveActivity.this, "applyLeave", "", selectedLanguage);
        String submit = MyUtils.getString(ApplyLeaveActivity.this, "submit", "", selectedLanguage);

        this.configToolBar(title, submit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApplyLeaveSubmit(v);
            }
        });

        Spinner spinner = (Spinner) findViewById(R.id.leave_tab_apply_leave_spinner);

        // Spinner positions 0 to 3 follow this array order: annual, sick, compensation, no-pay.
        String[] leaveTypes = new String[4];
        leaveTypes[0] = MyUtils.getString( ApplyLeaveActivity.this, "annualLeave", "", selectedLanguage );
        leaveTypes[1] = MyUtils.getString( ApplyLeaveActivity.this, "sickLeave", "", selectedLanguage );
        leaveTypes[2] = MyUtils.getString( ApplyLeaveActivity.this, "compensationLeave", "", selectedLanguage );
        leaveTypes[3] = MyUtils.getString( ApplyLeaveActivity.this, "noPayLeave", "", selectedLanguage );

        spinner.setAdapter( new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, leaveTypes));
        spinner.setSelection(0);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // nextYear is moved one year back and lastYear two years ahead, so the calendar runs from
        // a year before today to two years after it.
        Calendar nextYear = Calendar.getInstance();
        nextYear.add(Calendar.YEAR, -1);

        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, 2);

        calendarView = (CalendarPickerView) findViewById(R.id.leave_tab_apply_leave_calendar_view);
        calendarView.init(nextYear.getTime(), lastYear.getTime())
                .inMode(CalendarPickerView.SelectionMode.RANGE);
        calendarView.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {

            @Override
            public void onDateSelected(Date date) {
            }

            @Override
            public void onDateUnselected(Date date) {
            }

        });

        startDateEditText = (EditText) findViewById(R.id.leave_tab_apply_leave_start_date);
        endDateEditText = (EditText) findViewById(R.id.leave_tab_apply_leave_end_date);

        myCalendar = Calendar.getInstance();

        // Each listener writes the picked day into myCalendar and keeps its time of day, then
        // refreshes only its own field.
        final DatePickerDialog.OnDateSetListener startDate = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateStartDateLabel();
            }

        };

        final DatePickerDialog.OnDateSetListener endDate = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateEndDateLabel();
            }

        };

        startDateEditText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog opens on myCalendar's current day. Month values are 0-based in both
                // DatePicker and Calendar, so they pass through unchanged.
                new DatePickerDialog(ApplyLeaveActivity.this, startDate, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        endDateEditText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DatePickerDialog(ApplyLeaveActivity.this, endDate, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        SegmentedGroup segmented = (SegmentedGroup) findViewById(R.id.leave_tab_apply_segmented);
        segmented.setTintColor(ContextCompat.getColor(this, R.color.colorPrimary));
        // Full day is the default choice.
        segmented.check(R.id.leave_tab_apply_segmented_full_day);

        ((RadioButton)findViewById(R.id.leave_tab_apply_segmented_full_day)).setText(MyUtils.getString(ApplyLeaveActivity.this, "fullDay", "", selectedLanguage));
        ((RadioButton)findViewById(R.id.leave_tab_apply_segmented_am)).setText(MyUtils.getString(ApplyLeaveActivity.this, "am", "", selectedLanguage));
        ((RadioButton)findViewById(R.id.leave_tab_apply_segmented_pm)).setText(MyUtils.getString(ApplyLeaveActivity.this, "pm", "", selectedLanguage));

        ((TextView)findViewById(R.id.leave_tab_apply_attachment_title)).setText( MyUtils.getString(ApplyLeaveActivity.this, "attachment", "", selectedLanguage));
        ((TextView)findViewById(R.id.leave_tab_apply_attachment_file)).setText( MyUtils.getString(ApplyLeaveActivity.this, "attachmentNotFound", "", selectedLanguage));
        ((Button)findViewById(R.id.leave_tab_apply_attachment)).setText( MyUtils.getString(ApplyLeaveActivity.this, "attachment", "", selectedLanguage));

        // The order of the slots here sets the order in which onActivityResult fills them.
        this.attachmentImageCounter = 0;
        this.attachmentImages = new ArrayList<>();
        this.attachmentImages.add((ImageView) findViewById(R.id.leave_tab_apply_attachment_image_1));
        this.attachmentImages.add((ImageView) findViewById(R.id.leave_tab_apply_attachment_image_2));
        this.attachmentImages.add((ImageView) findViewById(R.id.leave_tab_apply_attachment_image_3));

        ((TextView)findViewById(R.id.leave_tab_apply_remark_title)).setText( MyUtils.getString(ApplyLeaveActivity.this, "remark", "", selectedLanguage));

    }

    private void updateStartDateLabel() {

        // Locale.US keeps ASCII digits whatever the device locale. Month index 2 and day 5 show as
        // 03/05, followed by the two-digit year.
        String myFormat = "MM/dd/yy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        startDateEditText.setText(sdf.format(myCalendar.getTime()));
        // Selecting here in RANGE mode keeps the calendar in step with the text fields for dates
        // within its range.
        try {
            calendarView.selectDate(myCalendar.getTime());
        } catch (IllegalArgumentException e) {
            // A date outside the calendar span is only logged, and the text field still shows it.
            Log.i("EC2", "Date outside calendar range");
        }

    }

    /**
     * Works like updateStartDateLabel but writes to the end field, with the same calendar
     * selection and range catch.
     */
    private void updateEndDateLabel() {

        String myFormat = "MM/dd/yy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        endDateEditText.setText(sdf.format(myCalendar.getTime()));
        try {
            calendarView.selectDate(myCalendar.getTime());
        } catch (IllegalArgumentException e) {
            Log.i("EC2", "Date outside calendar range");
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){

        // Only RESULT_OK results decode an image; cancelled results are just logged below.
        if (resultCode == RESULT_OK) {

            Bitmap bm = null;

            if (requestCode == Constance.REQUEST_CAMERA) {
                try {
                    // A camera result carries a Bitmap under the data extra. A null intent or
                    // missing extras throws here and ends in the toast.
                    Bundle extras = data.getExtras();
                    bm = (Bitmap) extras.get("data");
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Something went wrong", Toast.LENGTH_LONG).show();
                }
            } else if (requestCode == Constance.REQUEST_GALLERY) {
                try {

                    // A gallery result is decoded from the returned content Uri, and
                    // try-with-resources closes the stream. decodeStream returns null for data it
                    // cannot decode, so no slot is filled.
                    Uri selectedImage = data.getData();
                    try (InputStream imageStream = getContentResolver().openInputStream(selectedImage)) {
                        bm = BitmapFactory.decodeStream(imageStream);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Something went wrong", Toast.LENGTH_LONG).show();
                }
            }

            // A null bitmap, or all slots already in use, changes nothing and leaves the counter
            // as it is.
            if(bm != null && attachmentImages.size() > attachmentImageCounter) {
                Display display = getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);

                // Fit three thumbnails per row, keeping the image's aspect ratio
                int newWidth = (size.x - 20) / 3;
                int width  = bm.getWidth();
                int height = bm.getHeight();
                // n is the height-to-width ratio. On a 1080 px wide screen, newWidth is (1080 -
                // 20) / 3 = 353, and a 400x300 image gives n = 0.75 and a slot of 353 by 264.
                float n = (float) height / width;

                ImageView imageView = attachmentImages.get(attachmentImageCounter);

                imageView.setImageBitmap(bm);

                // The layout params are changed in place, so requestLayout is needed for the new
                // size to take effect.
                imageView.getLayoutParams().width = newWidth;
                imageView.getLayoutParams().height = (int) (newWidth * n);

                imageView.requestLayout();

                // ApplyLeaveAttachment checks this counter to decide whether to offer another pick
                // or refuse.
                attachmentImageCounter++;
            }

        }

        if (resultCode == RESULT_CANCELED) {
            Log.i("EC2", "No result");
        }

    }

    /**
     * Offers camera, gallery or cancel while a slot is free, using the same size check as
     * onActivityResult. Otherwise it shows a message whose OK button only closes the dialog.
     */
    public void ApplyLeaveAttachment(View view){

        String selectedLanguage = MyUtils.getLanguage( ApplyLeaveActivity.this );

        AlertDialog.Builder builder = new AlertDialog.Builder( this );

        if(attachmentImages.size() > attachmentImageCounter) {

            builder.setTitle(MyUtils.getString(ApplyLeaveActivity.this, "attachImage", "", selectedLanguage));
            builder.setItems(
                    new CharSequence[]{
                            MyUtils.getString(ApplyLeaveActivity.this, "camera", "", selectedLanguage),
                            MyUtils.getString(ApplyLeaveActivity.this, "gallery", "", selectedLanguage),
                            MyUtils.getString(ApplyLeaveActivity.this, "cancel", "", selectedLanguage)
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // which is the item index: 0 opens the camera, 1 opens the gallery,
                            // and anything else dismisses the dialog.
                            switch (which) {
                                case 0:
                                    cameraIntent();
                                    break;
                                case 1:
                                    galleryIntent();
                                    break;
                                case 2:
                                default:
                                    dialog.dismiss();
                                    break;
                            }
                        }
                    });
        }else{
            builder.setMessage("Max 3 attachment");
            builder.setPositiveButton(MyUtils.getString(ApplyLeaveActivity.this, "ok", "", selectedLanguage), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {}
            });
        }

        builder.show();

    }

    /**
     * Called from the toolbar submit button set up in onCreate; it only writes a log line.
     */
    public void ApplyLeaveSubmit(View view){

        Log.i("EC2", "ApplyLeaveActivity - ApplyLeaveSubmit()");

    }

}
