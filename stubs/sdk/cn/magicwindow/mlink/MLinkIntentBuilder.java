// Stand-in for the MagicWindow mLink SDK (not served): opens a route's screen.
package cn.magicwindow.mlink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.Collections;
import java.util.Map;

public class MLinkIntentBuilder {

    public static void buildIntent(Context context, Class<?> target) {
        start(context, target, Collections.<String, String>emptyMap());
    }

    /** Starts target with the link's parameters as string extras. */
    static void start(Context context, Class<?> target, Map<String, String> params) {
        Intent intent = new Intent(context, target);
        for (Map.Entry<String, String> param : params.entrySet()) {
            intent.putExtra(param.getKey(), param.getValue());
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
