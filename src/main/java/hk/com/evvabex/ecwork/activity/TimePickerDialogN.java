/*
 * Wraps a dialog that holds a 24-hour TimePicker and keeps the chosen time in a Calendar. The
 * constructor inflates the layout and exposes its confirm and cancel buttons, so the caller
 * attaches its own click handlers. show(hour, minute) seeds both the picker and the Calendar.
 * show() installs a listener that copies each picker change into that Calendar, which getTime
 * returns. Tapping outside or pressing back cancels and dismisses the dialog.
 */
package hk.com.evvabex.ecwork.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TimePicker;

import hk.com.evvabex.ecwork.R;

import java.util.Calendar;

public class TimePickerDialogN implements DialogInterface.OnCancelListener, View.OnClickListener {

    private Context mContext;
    private Dialog mDialog;

    private ImageView dialog_image;
    private Button dialog_btn;
    private int mResId;
    /**
     * Only the hour and minute are ever updated; its date and seconds stay as they were when the
     * dialog was built.
     */
    private Calendar tmpTime;

    public Button timePickerConfirmBtn;
    public Button timePickerCancelBtn;

    TimePicker timePicker;

    public TimePickerDialogN(Context context) {

        mContext = context;
        tmpTime = Calendar.getInstance();

        mDialog = new Dialog(mContext,R.style.TimePickerDialog);
        mDialog.setContentView(R.layout.timepicker_dialog);
        timePicker = (TimePicker)mDialog.findViewById(R.id.dialog_timepicker);
        timePicker.setIs24HourView(true);

        // Retrieve the confirm and cancel buttons from the dialog layout
        timePickerConfirmBtn = (Button) mDialog.findViewById(R.id.timepicker_confirm_btn);
        timePickerCancelBtn = (Button) mDialog.findViewById(R.id.timepicker_cancel_btn);
    }


    public Button getTimePickerConfirmBtn() {
        return timePickerConfirmBtn;
    }
    public Button getTimePickerCancelBtn() {
        return timePickerCancelBtn;
    }

    /**
     * This method will dismiss the dialog
     */
    public void dismissTimePicker() {
        mDialog.dismiss();
    }

    public TimePickerDialogN imageRes(int imageResId){
        this.mResId=imageResId;
        return this;
    }

    public TimePickerDialogN show(int hour, int minute){


        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);

        timePicker.setIs24HourView(true);

        // The Calendar is seeded directly because, on a first call, the change listener is only
        // installed afterwards in show().
        tmpTime.set(Calendar.HOUR_OF_DAY, hour);
        tmpTime.set(Calendar.MINUTE, minute);

        return show();
    }

    public TimePickerDialogN show(){

        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                tmpTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                tmpTime.set(Calendar.MINUTE, minute);
            }
        });

            timePicker.setIs24HourView(true);

        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setOnCancelListener(this);
        mDialog.show();
        return this;
    }

    /**
     * Reads the picker rather than the Calendar and returns the hour as text, for example "9" with
     * no leading zero.
     */
    public String timeGetHour(){
        return String.valueOf(timePicker.getHour());
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener){
        mDialog.setOnDismissListener(onDismissListener);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        mDialog.dismiss();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Returns the same Calendar instance the listener updates, so later picker changes show
     * through a reference returned earlier.
     */
    public Calendar getTime(){
        return tmpTime;
    }
}
