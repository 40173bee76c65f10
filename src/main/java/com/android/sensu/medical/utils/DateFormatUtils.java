package com.android.sensu.medical.utils;

import android.text.TextUtils;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Server times are Unix seconds; BookDate hands over milliseconds. All text is in the default time
 * zone.
 */
public class DateFormatUtils {

    private static final String[] WEEK = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    /**
     * Formats seconds given as text, e.g. ("yyyy-MM-dd", "1500000000") gives "2017-07-14". Empty
     * input gives "".
     */
    public static String getDateToSimpleString(String pattern, String seconds) {
        if (TextUtils.isEmpty(seconds)) {
            return "";
        }
        return format(pattern, Long.parseLong(seconds) * 1000L);
    }

    /**
     * Seconds as "yyyy-MM-dd HH:mm".
     */
    public static String getDateToString(long seconds) {
        return format("yyyy-MM-dd HH:mm", seconds * 1000L);
    }

    /**
     * Seconds given as text, as "yyyy-MM-dd HH:mm".
     */
    public static String getDateTimeToString(String seconds) {
        return getDateToSimpleString("yyyy-MM-dd HH:mm", seconds);
    }

    /**
     * "yyyy-MM-dd" to milliseconds at the start of that day; 0 when the text is no such date.
     */
    public static long getStringToDate(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * Today plus days, as "yyyy-MM-dd".
     */
    public static String getDateDiff(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return format("yyyy-MM-dd", calendar.getTimeInMillis());
    }

    /**
     * Milliseconds as "MM-dd".
     */
    public static String getMMdd(long millis) {
        return format("MM-dd", millis);
    }

    /**
     * Milliseconds as the day of the week, "周一" to "周日".
     */
    public static String getWeekString(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return WEEK[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * The chosen calendar day as "yyyy-MM-dd".
     */
    public static String convertToDate(CalendarDay day) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(day.getDate());
    }

    private static String format(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }
}
