/*
 * Stores the signed-in user's profile and tokens as separate string entries through
 * SharedPreferencesManager, one key per field, and reads them back by the same keys. Login state
 * is taken from a non-empty user id. It also keeps a key-to-value map of downloaded PDFs in a
 * single preference entry. Each save reads that map, updates it and writes it back.
 */
package com.android.sensu.medical.manager;

import android.text.TextUtils;

import com.android.sensu.medical.response.UserRep;

import java.util.HashMap;

/**
 * shared管理器
 */

public class UserManager {
    public static final String ACCESS_TOKEN = "access_token";
    public static final String USER_ID = "user_id";
    public static final String USER_NAME = "user_name";
    public static final String EMAIL = "email";
    public static final String NICK_NAME = "nickname";
    public static final String AVATAR = "avatar";
    public static final String BIRTH = "birth";
    public static final String SEX = "sex";
    public static final String ACCESS_TOKEN_EXPIRE = "access_token_expire";
    public static final String FRESH_TOKEN = "fresh_token";
    public static final String FRESH_TOKEN_EXPIRE = "fresh_token_expire";
    public static final String RONG_TOKEN = "rong_token";
    public static final String IS_BIND_WX = "is_bind_wx";

    /**
     * TextUtils.isEmpty treats both null and "" as no user, so either counts as logged out.
     */
    public static boolean isUserLogin(){
        String userId = UserManager.getValue(UserManager.USER_ID);
        return !TextUtils.isEmpty(userId);
    }

    /**
     * Synchronized on the class, so two setUser calls cannot interleave their thirteen field
     * writes. The getters do not take this lock.
     */
    public static synchronized void setUser(UserRep userRep) {
        setValue(USER_ID, userRep.data.user_id);
        setValue(USER_NAME, userRep.data.username);
        setValue(EMAIL, userRep.data.email);
        setValue(NICK_NAME, userRep.data.nickname);
        setValue(AVATAR, userRep.data.avatar);
        setValue(BIRTH, userRep.data.birth);
        setValue(SEX, userRep.data.sex);
        setValue(ACCESS_TOKEN, userRep.data.access_token);
        setValue(ACCESS_TOKEN_EXPIRE, userRep.data.access_token_expire);
        setValue(FRESH_TOKEN, userRep.data.fresh_token);
        setValue(FRESH_TOKEN_EXPIRE, userRep.data.fresh_token_expire);
        setValue(RONG_TOKEN, userRep.data.rong_token);
        setValue(IS_BIND_WX, userRep.data.is_bind_wx);
    }

    public static String getUserId() {
        return getValue(USER_ID);
    }

    public static String getUserName(){
        return getValue(USER_NAME);
    }

    public static String getEmail(){
        return getValue(EMAIL);
    }

    public static String getNickName(){
        return getValue(NICK_NAME);
    }

    public static String getAvatar(){
        return getValue(AVATAR);
    }


    public static String getBirth(){
        return getValue(BIRTH);
    }

    public static String getSex(){
        return getValue(SEX);
    }

    public static String getAccessToken(){
        return getValue(ACCESS_TOKEN);
    }

    /**
     * Prefixes the stored token for an Authorization header. For example, token "abc" gives
     * "Bearer abc".
     */
    public static String getHeadAccessToken() {
        return "Bearer " + getAccessToken();
    }

    public static String getFreshToken(){
        return getValue(FRESH_TOKEN);
    }

    public static String getAccessTokenExpire(){
        return getValue(ACCESS_TOKEN_EXPIRE);
    }

    public static String getFreshTokenExpire(){
        return getValue(FRESH_TOKEN_EXPIRE);
    }

    public static String getRongToken() {
        return getValue(RONG_TOKEN);
    }

    public static String getValue(String key) {
        return SharedPreferencesManager.getValue(key);
    }

    public static void setValue(String key,String value){
        SharedPreferencesManager.setValue(key,value);
    }

    public static void clearUserData(){
        SharedPreferencesManager.clearShared();
    }


    public static final String KEY_PDFS = "local_download";
    /**
     * 下载 的PDF 保存
     * @param key
     * @param value
     */
    public static void setDownloadPDF(String key, String value) {
        // A null or empty value is ignored, so any existing entry for that key stays as it was.
        if (TextUtils.isEmpty(value))
            return;
        // The stored map is loaded, changed and saved whole. For example, a saved {"k1":"v1"} plus
        // setDownloadPDF("k2","v2") writes back {"k1":"v1","k2":"v2"}, and reusing "k1" replaces
        // its value.
        HashMap<String,String> map = (HashMap<String, String>) SharedPreferencesManager.getHashMapData(KEY_PDFS);
        if (map == null)
            map = new HashMap<>();
        map.put(key, value);
        SharedPreferencesManager.putHashMapData(KEY_PDFS, map);
    }
    public static HashMap<String,String> getDownloadPDF() {
        // Unlike setDownloadPDF, there is no fallback to a new map, so callers get
        // getHashMapData's result as is.
        return (HashMap<String, String>) SharedPreferencesManager.getHashMapData(KEY_PDFS);
    }
}
