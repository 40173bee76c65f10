package com.android.sensu.medical.utils;

import android.app.Activity;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * Sizes and dims a dialog's window. Call after show(), once the window exists.
 */
public class WindowUtils {

    /**
     * Centred, 85% of the screen width, background dimmed.
     */
    public static void dimDialog(Activity activity, Dialog dialog) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        layout(dialog, (int) (metrics.widthPixels * 0.85f), Gravity.CENTER);
    }

    /**
     * Full width at the bottom of the screen, background dimmed.
     */
    public static void dimDialogBottom(Activity activity, Dialog dialog) {
        layout(dialog, WindowManager.LayoutParams.MATCH_PARENT, Gravity.BOTTOM);
    }

    private static void layout(Dialog dialog, int width, int gravity) {
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = width;
        params.gravity = gravity;
        params.dimAmount = 0.5f;
        window.setAttributes(params);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }
}
