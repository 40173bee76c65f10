package com.android.sensu.medical.utils;

import android.content.Context;

public class ViewUtils {

    /**
     * Height of the status bar in px, or 0 when the system does not say.
     */
    public static int getBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
