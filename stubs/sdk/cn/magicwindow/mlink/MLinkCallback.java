// Stand-in for the MagicWindow mLink SDK (not served): the action of a route.
package cn.magicwindow.mlink;

import android.content.Context;
import android.net.Uri;

import java.util.Map;

public interface MLinkCallback {
    /** params are the link's query parameters. */
    void execute(Map<String, String> params, Uri data, Context context);
}
