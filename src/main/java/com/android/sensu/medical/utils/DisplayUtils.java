package com.android.sensu.medical.utils;

import android.content.res.Resources;

/**
 * Screen measures from the system display metrics, so no context is needed.
 */
public class DisplayUtils {

    public static int dp2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int getDisplayWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}
