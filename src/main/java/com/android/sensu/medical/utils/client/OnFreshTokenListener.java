/*
 * Callback through which a token refresh returns its UserRep; ParamsManger.checkToken implements
 * it.
 */
package com.android.sensu.medical.utils.client;

import com.android.sensu.medical.response.UserRep;

public interface OnFreshTokenListener {
    public void onFreshTokenResult(UserRep userRep);
}
