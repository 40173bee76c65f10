// Stand-in for the Umeng analytics SDK (not served): pages and events are counted in memory; nothing is sent.
package com.umeng.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MobclickAgent {
    private static final Map<String, Integer> sEvents = new HashMap<>();
    private static final Map<String, Integer> sPages = new HashMap<>();

    public static synchronized void onResume(Context context) {
        count(sPages, context.getClass().getName());
    }

    /** A page view is counted when it resumes. */
    public static void onPause(Context context) {
    }

    public static synchronized void onEvent(Context context, String eventId) {
        count(sEvents, eventId);
    }

    private static void count(Map<String, Integer> counts, String key) {
        Integer n = counts.get(key);
        counts.put(key, n == null ? 1 : n + 1);
    }
}
