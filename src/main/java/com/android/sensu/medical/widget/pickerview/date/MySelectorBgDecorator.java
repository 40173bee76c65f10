/*
 * Gives open booking days the selected-background drawable. The constructor reads the first and
 * last list entries as bounds, so the list must not be empty. shouldDecorate is false outside
 * those bounds; otherwise it returns isValid of the first BookDate equal to the day, and false
 * when none matches.
 */
package com.android.sensu.medical.widget.pickerview.date;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.android.sensu.medical.R;
import com.android.sensu.medical.response.BookDate;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.List;

public class MySelectorBgDecorator implements DayViewDecorator {

    private final Drawable drawable;
    private List<BookDate> allList;
    private CalendarDay minDay;
    private CalendarDay maxDay;

    public MySelectorBgDecorator(Context context, List<BookDate> list) {
        drawable = context.getResources().getDrawable(R.drawable.material_calendar_decorator_selected_bg);
        allList = list;
        minDay = allList.get(0).getCalendarDay();
        maxDay = allList.get(allList.size() - 1).getCalendarDay();
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // The range check skips the list scan for days outside the bookings.
        if (!day.isInRange(minDay, maxDay)) {
            return false;
        }
        for (BookDate bookDate : allList) {
            if (bookDate.equal(day)) {
                return bookDate.isValid();
            }
        }
        return false;
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.setSelectionDrawable(drawable);
    }
}
