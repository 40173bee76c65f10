package com.android.sensu.medical.widget.pickerview;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.android.sensu.medical.widget.pickerview.adapter.NumericWheelAdapter;
import com.android.sensu.medical.widget.pickerview.lib.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The birthday (UpdateBirthActivity) and age (SelectAgePop) pickers read values off wheel indices. */
@RunWith(RobolectricTestRunner.class)
public class WheelPickerTest {

    @Test
    public void numericRangesIncludeBothEndsSoTheIndexGivesTheValue() {
        NumericWheelAdapter years = new NumericWheelAdapter(1900, 2024);
        assertEquals(125, years.getItemsCount());
        assertEquals(1990, (int) years.getItem(90));
        assertEquals(2024, (int) years.getItem(124));
        NumericWheelAdapter ages = new NumericWheelAdapter(0, 120);
        assertEquals(121, ages.getItemsCount());
        assertEquals(120, (int) ages.getItem(120));
        assertEquals(35, ages.indexOf(35));
    }

    @Test
    public void draggingTheAgeWheelSelectsTheItemUnderTheMiddle() {
        WheelView wheel = new WheelView(RuntimeEnvironment.getApplication(), null);
        wheel.setCyclic(false);
        wheel.setTextSize(16F);
        wheel.setAdapter(new NumericWheelAdapter(0, 120));
        wheel.setCurrentItem(20);
        List<Integer> selected = new ArrayList<>();
        wheel.setOnItemSelectedListener(selected::add);

        // One item is 16sp * 2.2 high; drag three items up, then hold still before lifting.
        float item = 16 * RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().scaledDensity * 2.2f;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 100, 400 - 3 * item, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 100, 400 - 3 * item, 0));

        assertEquals(23, wheel.getCurrentItem());
        assertEquals(Collections.singletonList(23), selected);
    }
}
