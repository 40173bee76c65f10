// Stand-in for the Umeng share SDK (not served): authorising a platform answers with one stand-in WeChat
// account (on the main thread), so the app's own login code after it runs.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    private static final int ACTION_GET_INFO = 2;
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        listener.onStart(platform);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Map<String, String> account = new HashMap<>();
                account.put("openid", "o-standin-wechat-openid");
                account.put("unionid", "u-standin-wechat-unionid");
                account.put("name", "微信用户");
                account.put("gender", "男");
                account.put("province", "广东");
                account.put("city", "深圳");
                account.put("country", "中国");
                account.put("profile_image_url", "");
                listener.onComplete(platform, ACTION_GET_INFO, account);
            }
        });
    }

    /** Authorisation answers without another app, so no result comes back here. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
