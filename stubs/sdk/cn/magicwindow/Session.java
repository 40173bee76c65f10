// Stand-in for the MagicWindow mLink SDK (not served): remembers the resumed screen.
package cn.magicwindow;

import android.app.Activity;

public class Session {
    private static String sResumed;

    public static void onResume(Activity activity) {
        sResumed = activity.getClass().getName();
    }

    public static void onPause(Activity activity) {
        if (activity.getClass().getName().equals(sResumed)) {
            sResumed = null;
        }
    }
}
