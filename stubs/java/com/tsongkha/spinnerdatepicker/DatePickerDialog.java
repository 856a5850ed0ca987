// Stand-in for spinnerdatepicker's DatePickerDialog (com.tsongkha.spinnerdatepicker:spinnerdatepicker,
// not served by any registry): an AlertDialog around the spinner DatePicker beside it. OK reports the
// date to the OnDateSetListener (month zero-based); with a title, the title shows the current date.
package com.tsongkha.spinnerdatepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.text.DateFormat;
import java.util.Calendar;

public class DatePickerDialog extends AlertDialog {

    private final DatePicker datePicker;

    DatePickerDialog(Context context, final OnDateSetListener callback, int year, int monthOfYear, int dayOfMonth, final boolean showTitle) {
        super(context);
        datePicker = new DatePicker(context);
        datePicker.init(year, monthOfYear, dayOfMonth, new android.widget.DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(android.widget.DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                if (showTitle)
                    updateTitle(year, monthOfYear, dayOfMonth);
            }
        });
        if (showTitle)
            updateTitle(year, monthOfYear, dayOfMonth);
        setView(datePicker);
        setButton(BUTTON_POSITIVE, context.getText(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                datePicker.clearFocus();
                if (callback != null)
                    callback.onDateSet(datePicker, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
            }
        });
        setButton(BUTTON_NEGATIVE, context.getText(android.R.string.cancel), (DialogInterface.OnClickListener) null);
    }

    private void updateTitle(int year, int monthOfYear, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, monthOfYear, dayOfMonth);
        setTitle(DateFormat.getDateInstance().format(calendar.getTime()));
    }

    public interface OnDateSetListener {
        void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
    }
}
