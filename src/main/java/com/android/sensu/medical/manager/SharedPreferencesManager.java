package com.android.sensu.medical.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

/**
 * Static access to the "medical" preferences kept by SharedHelper. A map is stored as JSON under
 * its key.
 */
public class SharedPreferencesManager {

    public static String getValue(String key) {
        return SharedHelper.getInstance().getValue(key);
    }

    public static void setValue(String key, String value) {
        SharedHelper.getInstance().setValue(key, value);
    }

    public static void clearShared() {
        SharedHelper.getInstance().clear();
    }

    /**
     * The map stored under key, or null when there is none.
     */
    public static HashMap<String, String> getHashMapData(String key) {
        String json = getValue(key);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return new Gson().fromJson(json, new TypeToken<HashMap<String, String>>() {
        }.getType());
    }

    public static void putHashMapData(String key, HashMap<String, String> map) {
        setValue(key, new Gson().toJson(map));
    }
}
