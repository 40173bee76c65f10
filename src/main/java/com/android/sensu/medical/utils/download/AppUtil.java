package com.android.sensu.medical.utils.download;

import android.app.Application;

/**
 * The application context that the update download and install helpers use. BaseApplication sets it.
 */
public class AppUtil {
    public static Application sApp;
}
