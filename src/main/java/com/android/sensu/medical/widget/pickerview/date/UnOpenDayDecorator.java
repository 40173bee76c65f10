/*
 * Greys the text of each day that cannot be booked, using a foreground colour span. It decorates
 * exactly the days MySelectorBgDecorator rejects: days outside the first-to-last range, days with
 * no matching BookDate and days whose first match is not valid. The list must not be empty,
 * because the constructor reads its first and last entries.
 */
package com.android.sensu.medical.widget.pickerview.date;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.style.ForegroundColorSpan;
import android.text.style.LineBackgroundSpan;

import com.android.sensu.medical.R;
import com.android.sensu.medical.response.BookDate;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import io.rong.imkit.utilities.RongUtils;

import java.util.List;

public class UnOpenDayDecorator implements DayViewDecorator {

    private List<BookDate> allList;
    private CalendarDay minDay;
    private CalendarDay maxDay;
    private ForegroundColorSpan span;

    public UnOpenDayDecorator(Context context, List<BookDate> list) {
        allList = list;
        minDay = allList.get(0).getCalendarDay();
        maxDay = allList.get(allList.size() - 1).getCalendarDay();
        // One span is built here and added to every decorated day.
        span=new ForegroundColorSpan(context.getResources().getColor(R.color.black_aaa));
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        if (!day.isInRange(minDay, maxDay)) {
            // A day outside the booking range counts as unopened.
            return true;
        }
        for (BookDate bookDate : allList) {
            if (bookDate.equal(day)) {
                // Only the first equal entry decides, so a later duplicate of the same day is
                // ignored.
                return !bookDate.isValid();
            }
        }
        return true;
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.addSpan(span);
    }

    /**
     * Draws a small label below a day's text in the middle of the line area.
     */
    public class UnOpen implements LineBackgroundSpan {

        @Override
        public void drawBackground(
                Canvas canvas, Paint paint, int left, int right, int top, int baseline, int bottom,
                CharSequence charSequence, int start, int end, int lineNum) {
            Paint textPaint = new Paint();
            textPaint.setTextSize(RongUtils.dip2px(8));
            textPaint.setAntiAlias(true);
            textPaint.setColor(Color.parseColor("#999999"));
            // x is half the line width minus 10dp and y is half the line height plus 17dp, with dp
            // converted to pixels by RongUtils.dip2px.
            canvas.drawText("未开放", (right - left) / 2 - RongUtils.dip2px(10), (bottom - top) / 2 + RongUtils.dip2px(17), textPaint);
        }
    }
}
