/*
 * Reads facts about this app through the application context from BaseApplication, so callers need
 * no Context of their own.
 */
package com.android.sensu.medical.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;

import com.android.sensu.medical.BaseApplication;

import java.util.List;

public class AppInfoUtils {

    /**
     * The manifest's versionName, e.g. "1.0". MainActivity compares versions as digits after
     * removing the dots.
     */
    public static String getVersionName() {
        Context context = BaseApplication.getBaseApplication();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The fallback "0" sorts below any real version once the dots are stripped and the
            // digits compared.
            return "0";
        }
    }

    /**
     * True when this app's process is the one the user is looking at.
     */
    public static boolean isRunningForeground() {
        Context context = BaseApplication.getBaseApplication();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The system may hand back null here, which counts as not in the foreground.
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Matches on the package name, which is the main process's name. A process with a
            // suffixed name would not match.
            if (process.processName.equals(context.getPackageName())) {
                // Visible but unfocused processes and background processes have other importance
                // values, so they give false.
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }
}
