package com.android.sensu.medical.widget.pickerview.adapter;

/**
 * The whole numbers from minValue to maxValue, both included: item i is minValue + i.
 */
public class NumericWheelAdapter implements WheelAdapter<Integer> {

    private final int mMinValue;
    private final int mMaxValue;

    public NumericWheelAdapter(int minValue, int maxValue) {
        mMinValue = minValue;
        mMaxValue = maxValue;
    }

    @Override
    public int getItemsCount() {
        return mMaxValue - mMinValue + 1;
    }

    @Override
    public Integer getItem(int index) {
        return mMinValue + index;
    }

    @Override
    public int indexOf(Integer o) {
        return o - mMinValue;
    }
}
