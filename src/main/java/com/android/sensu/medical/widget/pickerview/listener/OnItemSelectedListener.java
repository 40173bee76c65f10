/*
 * Callback that receives the index of the selected item.
 */
package com.android.sensu.medical.widget.pickerview.listener;

/**
 * 选中回调
 */
public interface OnItemSelectedListener
{
    void onItemSelected(int index);
}
