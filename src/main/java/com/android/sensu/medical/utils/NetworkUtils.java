/*
 * Checks connectivity through the system connectivity service, which it reaches via the
 * application context.
 */
package com.android.sensu.medical.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.sensu.medical.BaseApplication;

public class NetworkUtils {

    /**
     * True when there is an active, connected network.
     */
    public static boolean isAvailable() {
        ConnectivityManager manager = (ConnectivityManager) BaseApplication.getBaseApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
