/*
 * Builds one dot span up front and applies it to whichever day equals today's date each time the
 * calendar checks its days.
 */
package com.android.sensu.medical.widget.pickerview.date;

import android.content.Context;

import com.android.sensu.medical.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

/**
 * Marks today with an accent-coloured dot under the number.
 */
public class TodayDecorator implements DayViewDecorator {

    private final DotSpan span;

    public TodayDecorator(Context context) {
        // Radius of 3 dp in px: at a density of 2 the dot has a 6 px radius.
        span = new DotSpan(3 * context.getResources().getDisplayMetrics().density,
                context.getResources().getColor(R.color.colorAccent));
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // today() is read on every check, so the marked day follows the current date whenever
        // decorators are evaluated again.
        return day.equals(CalendarDay.today());
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.addSpan(span);
    }
}
