/*
 * Gives every calendar day the cleared selection drawable, because shouldDecorate accepts any day.
 * The dialog adds it before MySelectorBgDecorator, which sets a different selection drawable on
 * open booking days.
 */
package com.android.sensu.medical.widget.pickerview.date;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.android.sensu.medical.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

/**
 * 去除选中背景
 */
public class ClearBgDecorator implements DayViewDecorator {

    private final Drawable drawable;

    public ClearBgDecorator(Context context) {
        drawable = context.getResources().getDrawable(R.drawable.material_calendar_decorator_selected_bg_clear);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // Returning true for every day leaves no day with the library's default selection
        // background.
        return true;
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.setSelectionDrawable(drawable);
    }
}
