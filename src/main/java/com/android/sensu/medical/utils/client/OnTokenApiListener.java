/*
 * Single no-argument callback that ParamsManger.checkToken calls once its token check is done.
 */
package com.android.sensu.medical.utils.client;

public interface OnTokenApiListener {
    public void onCheckTokenApi();
}
