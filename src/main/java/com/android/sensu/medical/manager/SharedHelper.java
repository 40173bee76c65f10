/*
 * Wraps the "medical" SharedPreferences file in a lazily created singleton that reuses one Editor
 * for every write. Each set, remove or clear commits synchronously before returning. getValue
 * returns "" for a missing key.
 */
package com.android.sensu.medical.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.sensu.medical.BaseApplication;

/**
 * SharedPreferences工具类
 */

public class SharedHelper {

    private SharedPreferences.Editor mEditor;
    private static volatile SharedHelper instance;
    private SharedPreferences sharedPreferences;
    private final String sSharedName = "medical";

    private SharedHelper() {
        sharedPreferences = BaseApplication.getBaseApplication().getSharedPreferences(sSharedName, Context.MODE_PRIVATE);
        // One Editor is kept for the life of the singleton. Each commit writes whatever changes
        // are pending on it at that moment.
        mEditor = sharedPreferences.edit();

    }

    public static SharedHelper getInstance() {
        if (instance == null) {
            synchronized (SharedHelper.class) {
                if (instance == null) {
                    instance = new SharedHelper();
                }
            }
        }
        return instance;
    }

    public String getValue(String key) {
        return sharedPreferences.getString(key, "");
    }


    public void setValue(String key, String value) {
        mEditor.putString(key, value);
        mEditor.commit();
    }

    public void remove(String key) {
        mEditor.remove(key);
        mEditor.commit();
    }

    /**
     * Clears every key in the "medical" file, not only those written through setValue.
     */
    public void clear() {
        mEditor.clear();
        mEditor.commit();
    }
}
