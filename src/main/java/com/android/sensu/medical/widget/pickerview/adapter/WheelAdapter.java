package com.android.sensu.medical.widget.pickerview.adapter;

/**
 * Wheel adapter.
 */

public interface WheelAdapter<T> {
    /**
     * 项目数量
     * @return the items count
     */
    public int getItemsCount();

    /**
     * 根据位置获取项目
     * @param index the item index
     * @return the item or null
     */
    public T getItem(int index);

    /**
     * 根据指定对象获取位置
     * @param o the item to look up
     * @return the position of the item
     */
    public int indexOf(T o);
}
