// Stand-in for the JPush SDK (not served): init and the alias are taken; no push service is reached.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    public static void init(Context context) {
    }

    public static void setAlias(Context context, int sequence, String alias) {
    }
}
