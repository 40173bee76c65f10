package com.android.sensu.medical.widget.pickerview.date;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.util.Locale;

public class DateTimeHelper {

    /**
     * The day as the server takes a date, yyyy-MM-dd. CalendarDay months count from 0, so March 5th
     * 2024 is (2024, 2, 5) and gives "2024-03-05".
     */
    public static String getDate(CalendarDay day) {
        return String.format(Locale.US, "%04d-%02d-%02d", day.getYear(), day.getMonth() + 1, day.getDay());
    }
}
