/*
 * Callback that receives the dismissed object as a plain Object.
 */
package com.android.sensu.medical.widget.pickerview.listener;

public interface OnDismissListener {
    void onDismiss(Object o);
}
