package com.android.sensu.medical.widget.pickerview.date;

import com.android.sensu.medical.utils.DateFormatUtils;
import com.prolificinteractive.materialcalendarview.CalendarDay;

public class DateTimeHelper {

    /**
     * The day as the server takes a booking date, yyyy-MM-dd (the form the order screen shows).
     */
    public static String getDate(CalendarDay day) {
        return DateFormatUtils.convertToDate(day);
    }
}
