/*
 * Posts runnables to one shared handler on the main looper, so they run on the UI thread after the
 * given delay.
 */
package com.android.sensu.medical.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread.
 */
public class VUiKit {

    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static void postDelayed(long delayMillis, Runnable runnable) {
        sHandler.postDelayed(runnable, delayMillis);
    }
}
