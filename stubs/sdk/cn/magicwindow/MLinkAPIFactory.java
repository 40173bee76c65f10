// Stand-in for the MagicWindow mLink SDK (not served): gives the one route table.
package cn.magicwindow;

import android.content.Context;

import cn.magicwindow.mlink.MLinkAPI;

public class MLinkAPIFactory {
    public static MLinkAPI createAPI(Context context) {
        return MLinkAPI.getInstance();
    }
}
