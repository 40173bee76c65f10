package com.android.sensu.medical.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.sensu.medical.widget.pickerview.date.DateTimeHelper;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/** PE booking: server dates (Unix seconds) become calendar days, and the chosen day is sent as yyyy-MM-dd. */
@RunWith(RobolectricTestRunner.class)
public class BookDateTest {

    @Test
    public void bookableSecondsMapToTheSameCalendarDayAndAreSentAsThatDate() {
        Calendar c = Calendar.getInstance();
        c.set(2023, Calendar.DECEMBER, 31, 9, 30, 0);
        BookDate bookDate = new BookDate();
        bookDate.datetime = c.getTimeInMillis() / 1000;

        CalendarDay day = bookDate.getCalendarDay();
        assertEquals(CalendarDay.from(2023, Calendar.DECEMBER, 31), day);
        assertTrue(bookDate.equal(CalendarDay.from(2023, Calendar.DECEMBER, 31)));
        assertEquals("2023-12-31", DateTimeHelper.getDate(day));
    }
}
