/*
 * Wraps a Dialog holding a 24-hour TimePicker and keeps the picked time in a Calendar. The
 * constructor inflates the layout. show(hour, minute) seeds both the picker and the Calendar, then
 * show() installs a listener that copies each change into the Calendar and displays the dialog,
 * which can be cancelled by touching outside it. Callers read the result with getTime or
 * timeGetHour and can attach a dismiss listener.
 */
package hk.com.evvabex.ecwork.activity.leave;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TimePicker;

import hk.com.evvabex.ecwork.R;

import java.util.Calendar;

public class TimePickerDialogN implements DialogInterface.OnCancelListener,
		View.OnClickListener {
	private Dialog mDialog;
	private Context mContext;
	private ImageView dialog_image;
	private Button dialog_btn;
	private int mResId;
	TimePicker timePicker;

	/**
	 * Starts at the current time; getTime returns this same object, so a caller holding it sees
	 * later changes.
	 */
	private Calendar tmpTime;

	TimePickerDialogN(Context context) {
        mContext = context;
        tmpTime  = Calendar.getInstance();
        mDialog = new Dialog(mContext, R.style.TimePickerDialog);
        mDialog.setContentView(R.layout.timepicker_dialog);
        
        timePicker = (TimePicker)mDialog.findViewById(R.id.dialog_timepicker);
        timePicker.setIs24HourView(true);
	}

	public TimePickerDialogN imageRes(int mResId) {
		this.mResId = mResId;
		return this;
	}

	public TimePickerDialogN show(int hour, int minute) {
		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(minute);
        timePicker.setIs24HourView(true);
        
        // Seeding tmpTime here is needed because the change listener is only installed afterwards
        // in show(); calling show() directly leaves tmpTime at the time of construction.
        tmpTime.set(Calendar.HOUR_OF_DAY, hour);
        tmpTime.set(Calendar.MINUTE, minute);
        
		return show();
	}

	public TimePickerDialogN show() {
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
		mDialog.setOnCancelListener(this); /* remove dialog if cancel pressed */
		mDialog.show();
		return this;
	}
	
	/**
	 * Reads the picker directly rather than tmpTime; TimePicker.getHour requires API level 23 or
	 * later.
	 */
	public int timeGetHour(){
		return timePicker.getHour();
	}
	
	public void setOnDismissListener(DialogInterface.OnDismissListener listener){
		mDialog.setOnDismissListener(listener);
	}
	                      
	@Override
	public void onCancel(DialogInterface dialog) {
		mDialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		mDialog.dismiss();
	}

	public Calendar getTime(){
	    return tmpTime;
	}
}
