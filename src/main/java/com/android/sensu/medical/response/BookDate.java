/*
 * Bookable date from the server, holding datetime in seconds, a status code and a UI selection
 * flag. It converts to milliseconds and to a lazily cached CalendarDay, and compares and hashes by
 * datetime alone. It is both Serializable and Parcelable, and the Parcel constructor must read
 * fields in the order writeToParcel writes them.
 */
package com.android.sensu.medical.response;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

public class BookDate implements Serializable, Comparable<BookDate>,Parcelable {

    /**
     * isValid accepts only status 1, so both of these codes count as not valid.
     */
    public static final int STATUS_FULL = 2;
    public static final int STATUS_NOT_VALID = 0;


    /**
     * Seconds since the epoch: getDatetime multiplies by 1000, so 1,500,000 becomes 1,500,000,000
     * ms.
     */
    public long datetime;
    public int status;

    public boolean selected=false; //是否被选中

    public BookDate() {
    }

    /**
     * Filled on first use by getCalendarDay and carried through the Parcel; changing datetime
     * afterwards leaves this cached day as it was.
     */
    private CalendarDay day;

    /**
     * Reads a long, an int, a byte and a parcelable, exactly matching writeToParcel.
     */
    protected BookDate(Parcel in) {
        datetime = in.readLong();
        status = in.readInt();
        selected = in.readByte() != 0;
        day = in.readParcelable(CalendarDay.class.getClassLoader());
    }

    public static final Creator<BookDate> CREATOR = new Creator<BookDate>() {
        @Override
        public BookDate createFromParcel(Parcel in) {
            return new BookDate(in);
        }

        @Override
        public BookDate[] newArray(int size) {
            return new BookDate[size];
        }
    };

    public boolean isValid(){
        return status==1;
    }

    //得到时间戳（毫秒）
    public long getDatetime(){
        return datetime*1000L;
    }

    public CalendarDay getCalendarDay(){
        if(day!=null)return day;
        // Calendar uses the device's default time zone, so one datetime can fall on different days
        // in different zones.
        Calendar c= Calendar.getInstance();
        c.setTime(new Date(getDatetime()));
        // The month is passed as 0-11, matching the comparison in equal().
        this.day = CalendarDay.from(c.get(Calendar.YEAR),c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH));
        return day;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public int compareTo(@NonNull BookDate another) {
        // Sorts ascending by datetime using comparisons, avoiding the overflow that subtracting
        // longs and casting to int could give.
        return datetime<another.datetime?-1:(datetime==another.datetime?0:1);
    }

    /**
     * Compares this date's calendar fields in the default time zone against day, ignoring time of
     * day, so any datetime within that day matches.
     */
    public boolean equal(CalendarDay day) {
        Calendar c= Calendar.getInstance();
        c.setTime(new Date(getDatetime()));

        return day.getDay()==c.get(Calendar.DAY_OF_MONTH)
                &&day.getMonth()==c.get(Calendar.MONTH)
                &&day.getYear()==c.get(Calendar.YEAR);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BookDate bookDate = (BookDate) o;
        // Only datetime counts, so entries with equal times but different status or selection are
        // equal.
        return datetime == bookDate.datetime;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public int hashCode() {
        // Hashes only datetime, consistent with equals.
        return Objects.hash(datetime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here must stay in step with the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(datetime);
        parcel.writeInt(status);
        parcel.writeByte((byte) (selected ? 1 : 0));
        parcel.writeParcelable(day, i);
    }
}
