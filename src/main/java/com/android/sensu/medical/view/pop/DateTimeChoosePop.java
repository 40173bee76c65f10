/*
 * A full-screen popup with five wheels for year, month, day, hour and a 60-entry wheel. The year
 * range comes from the constructor. Changing the year resets the month and day, and changing the
 * month rebuilds the day wheel, using getDay for the month length. On complete, a "yyyy-MM-dd"
 * string built from the year, month and day wheels goes to the listener without dismissing.
 * Tapping top_view dismisses.
 */
package com.android.sensu.medical.view.pop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.android.sensu.medical.R;
import com.android.sensu.medical.widget.pickerview.adapter.ArrayWheelAdapter;
import com.android.sensu.medical.widget.pickerview.adapter.NumericWheelAdapter;
import com.android.sensu.medical.widget.pickerview.lib.WheelView;
import com.android.sensu.medical.widget.pickerview.listener.OnItemSelectedListener;

import java.util.ArrayList;

public class DateTimeChoosePop extends PopupWindow implements View.OnClickListener{
    public interface OnDateTimeListener {
        void onDateTimeChoose(String dateTime);
    }

    private WheelView yearWheelView;
    private WheelView monthWheelView;
    private WheelView dayWheelView;
    private WheelView hourWheelView;
    /**
     * Holds 60 two-digit entries, "00" to "59", filled by getSecond.
     */
    private WheelView secondWheelView;
    private OnDateTimeListener mOnDateTimeListener;
    /**
     * These store the values last passed to setDefaultDate; the wheels themselves hold the live
     * selection.
     */
    private int mDYear;
    private int mDMouth;
    private int mDDay;
    /**
     * Inclusive year bounds; year index i on the wheel means year mMinYear + i.
     */
    private int mMinYear;
    private int mMaxYear;
    private ArrayList<String> mHourList = new ArrayList<>();
    private ArrayList<String> mSecondList = new ArrayList<>();
    public DateTimeChoosePop(Context context, int minYear, int maxYear, OnDateTimeListener onDateTimeListener) {
        mMinYear = minYear;
        mMaxYear = maxYear;
        mOnDateTimeListener = onDateTimeListener;
        View view = LayoutInflater.from(context).inflate(R.layout.pop_date_time, null);
        this.yearWheelView = (WheelView) view.findViewById(R.id.wheelyear);
        this.monthWheelView = (WheelView) view.findViewById(R.id.wheelmonth);
        this.dayWheelView = (WheelView) view.findViewById(R.id.wheelday);
        this.hourWheelView = (WheelView) view.findViewById(R.id.wheelhour);
        this.secondWheelView = (WheelView) view.findViewById(R.id.wheelsecond);

        yearWheelView.setCyclic(false);
        yearWheelView.setTextSize(10);
        yearWheelView.setLabel("年");

        monthWheelView.setCyclic(false);
        monthWheelView.setTextSize(16);
        monthWheelView.setLabel("月");

        dayWheelView.setCyclic(false);
        dayWheelView.setTextSize(16);
        dayWheelView.setLabel("日");

        hourWheelView.setCyclic(false);
        hourWheelView.setTextSize(16);
        hourWheelView.setLabel("时");

        secondWheelView.setCyclic(false);
        secondWheelView.setTextSize(16);
        secondWheelView.setLabel("分");

        // 年
        yearWheelView.setAdapter(new NumericWheelAdapter(mMinYear, mMaxYear));// 设置"年"的显示数据
        // Index 0 selects mMinYear.
        yearWheelView.setCurrentItem(0);// 初始化时显示的数据
        yearWheelView.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(int index) {
                // The month resets to January and the day wheel is rebuilt, because February's
                // length depends on the year. For example, going from 2019 to 2020 lets February
                // reach 29.
                monthWheelView.setAdapter(new NumericWheelAdapter(1, 12));
                monthWheelView.setCurrentItem(0);
                dayWheelView.setAdapter(new NumericWheelAdapter(1, getDay()));
                dayWheelView.setCurrentItem(0);
            }
        });

        // 月
        monthWheelView.setAdapter(new NumericWheelAdapter(1, 12));
        monthWheelView.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(int index) {
                // The day wheel is rebuilt for the new month's length and reset to day 1, so a day
                // 31 never outlives a switch to a 30-day month.
                dayWheelView.setAdapter(new NumericWheelAdapter(1, getDay()));
                dayWheelView.setCurrentItem(0);
            }
        });

        // 日
        dayWheelView.setAdapter(new NumericWheelAdapter(1, getDay()));
        dayWheelView.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
            }
        });

        getHours();
        // The hour and 60-entry wheels use string adapters, so their entries keep two-digit
        // padding such as "07".
        hourWheelView.setAdapter(new ArrayWheelAdapter<>(mHourList));
        hourWheelView.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
            }
        });

        getSecond();
        secondWheelView.setAdapter(new ArrayWheelAdapter<>(mSecondList));

        view.findViewById(R.id.complete).setOnClickListener(this);
        view.findViewById(R.id.top_view).setOnClickListener(this);

        setContentView(view);

        setFocusable(true);
        setOutsideTouchable(true);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * The month is used as the wheel index directly, so it is taken as zero-based (0 selects 1, 11
     * selects 12), while day is one-based. The year must lie within the constructor range.
     */
    public void setDefaultDate(int year, int month, int day) {
        mDYear = year;
        mDMouth = month;
        mDDay = day;
        yearWheelView.setCurrentItem(mDYear - mMinYear);
        monthWheelView.setCurrentItem(mDMouth);
        dayWheelView.setCurrentItem(mDDay - 1);
    }

    private int getDay() {
        // Wheel indexes map to calendar values: with mMinYear 2016, year index 4 gives 2020, and
        // month index 1 gives February.
        int year = mMinYear + Integer.parseInt(String.valueOf(yearWheelView.getCurrentItem()));
        int month = Integer.parseInt(String.valueOf(monthWheelView.getCurrentItem())) + 1;
        int day = 0;

        // Gregorian leap years get a 29-day February here.
        boolean isLeapYear = (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
        // Months 1, 3, 5, 7, 8, 10 and 12 get 31 days, February 28 or 29, and the default covers
        // 4, 6, 9 and 11 with 30. For example, 1900 is divisible by 100 but not 400, so its
        // February has 28 days.
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12: {
                day = 31;
            }
            break;
            case 2: {
                day = isLeapYear ? 29 : 28;
            }
            break;
            default: {
                day = 30;
            }
        }

        return day;
    }

    /**
     * Appends "00" to "23"; it runs once in the constructor, and a second call would append
     * duplicates.
     */
    private void getHours(){
        for (int i=0; i < 24; i++) {
            mHourList.add(String.format("%02d", i));
        }
    }

    /**
     * Appends "00" to "59", padded the same way as the hours.
     */
    private void getSecond(){
        for (int i=0; i < 60; i++) {
            mSecondList.add(String.format("%02d", i));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.complete:
            {
                // For example, with mMinYear 2018, year index 2, month index 2 and day index 4,
                // the listener receives "2020-03-05".
                int year = yearWheelView.getCurrentItem() + mMinYear;
                String month = String.format("%02d", monthWheelView.getCurrentItem() + 1);
                String day = String.format("%02d", dayWheelView.getCurrentItem() + 1);

                // With no listener the tap does nothing, and in both cases the popup stays open.
                if(mOnDateTimeListener != null)
                    mOnDateTimeListener.onDateTimeChoose(year + "-" + month + "-" + day);
            }
            break;
            case R.id.top_view:
            {
                // top_view acts as the tap-outside area for this full-screen popup, so tapping it
                // closes the picker without a result.
                dismiss();
            }
            break;
        }
    }
}
