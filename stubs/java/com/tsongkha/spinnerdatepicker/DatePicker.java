// Stand-in for spinnerdatepicker's DatePicker (com.tsongkha.spinnerdatepicker:spinnerdatepicker, not
// served by any registry): the platform DatePicker in spinner mode (the framework style
// Widget.DatePicker sets datePickerMode=spinner), without the calendar view. The month is zero-based.
package com.tsongkha.spinnerdatepicker;

import android.content.Context;

public class DatePicker extends android.widget.DatePicker {

    public DatePicker(Context context) {
        super(context, null, 0, android.R.style.Widget_DatePicker);
        setCalendarViewShown(false);
        setSpinnersShown(true);
    }
}
