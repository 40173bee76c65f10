/*
 * Keeps the given list itself, not a copy, so later changes to that list show on the wheel.
 */
package com.android.sensu.medical.widget.pickerview.adapter;

import java.util.List;

/**
 * The items of a list, in list order.
 */
public class ArrayWheelAdapter<T> implements WheelAdapter<T> {

    private final List<T> mItems;

    public ArrayWheelAdapter(List<T> items) {
        mItems = items;
    }

    @Override
    public int getItemsCount() {
        return mItems.size();
    }

    @Override
    public T getItem(int index) {
        return mItems.get(index);
    }

    @Override
    public int indexOf(T o) {
        // Gives -1 when the item is absent.
        return mItems.indexOf(o);
    }
}
