/*
 * Builds JSON request bodies and gates API calls on token freshness. checkToken calls the listener
 * at once when logged out or when the token is still fresh, and otherwise only after a refresh.
 */
package com.android.sensu.medical.utils.client;

import com.android.sensu.medical.manager.UserManager;
import com.android.sensu.medical.response.UserRep;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class ParamsManger {

    public static RequestBody requestBody(String params) {
        return RequestBody.create(MediaType.parse("application/json"), params);
    }

    public static void checkToken(OnTokenApiListener onTokenApiListener) {
        if (!UserManager.isUserLogin()) {
            onTokenApiListener.onCheckTokenApi();
        } else {
            // refresh when the access token expires within the next 1200 seconds
            if (System.currentTimeMillis() / 1000 + 1200L >
                    Long.parseLong(UserManager.getAccessTokenExpire())) {
                // getAccessTokenExpire is compared in epoch seconds; with now at 1000 and an
                // expiry of 2100, 1000 + 1200 = 2200 exceeds it, so a refresh runs first.
                ApiImp.getInstance().refreshToken(new OnFreshTokenListener() {
                    @Override
                    public void onFreshTokenResult(UserRep userRep) {
                        // userRep is ignored; the listener fires whenever refreshToken calls back.
                        onTokenApiListener.onCheckTokenApi();
                    }
                });
            } else {
                onTokenApiListener.onCheckTokenApi();
            }
        }
    }

}
