/*
 * Stores the logged-in user as one Gson-encoded JSON string under a fixed key in its own
 * "shared_user" preferences file. Login state is whether that string is present and non-empty. The
 * preferences object is fetched once in the static initializer, so BaseApplication must be
 * available before this class is first touched.
 */
package com.android.sensu.medical.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.sensu.medical.BaseApplication;
import com.android.sensu.medical.response.UserRep;
import com.google.gson.Gson;

public class UserHelper {
    private static final String sUserShareName = "shared_user";
    private static SharedPreferences sharedPreferences;
    private static final String USER_SHARED_KEY = "user_data";

    static {
        sharedPreferences = BaseApplication.getBaseApplication().getSharedPreferences(sUserShareName, Context.MODE_PRIVATE);
    }

    public static boolean isLogin() {
        return getUser() != null;
    }

    public static UserRep getUser() {
        String data = sharedPreferences.getString(USER_SHARED_KEY, "");

        // A missing or empty entry yields null, which isLogin reports as logged out.
        if (TextUtils.isEmpty(data)) {
            return null;
        }

        return new Gson().fromJson(data, UserRep.class);
    }

    public static void setUser(UserRep user) {
        // Serializes the whole object and stores it through the String overload, replacing any
        // earlier user.
        setUser(new Gson().toJson(user));
    }

    public static void setUser(String data) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(USER_SHARED_KEY, data);
        editor.commit();
    }

    /**
     * Removing the key makes getUser return null and isLogin return false.
     */
    public static void loginOut() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(USER_SHARED_KEY);
        editor.commit();
    }
}
