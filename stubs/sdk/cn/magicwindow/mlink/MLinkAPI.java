// Stand-in for the MagicWindow mLink SDK (not served): the route table. A link's key is its "mlink" query
// parameter, else its last path segment; the link goes to the callback registered for that key, else to the default.
package cn.magicwindow.mlink;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import cn.magicwindow.mlink.annotation.MLinkDefaultRouter;
import cn.magicwindow.mlink.annotation.MLinkRouter;

public class MLinkAPI {
    private static final MLinkAPI INSTANCE = new MLinkAPI();
    private static final String KEY_PARAM = "mlink";

    private final Map<String, MLinkCallback> routes = new HashMap<>();
    private MLinkCallback defaultRoute;

    public static MLinkAPI getInstance() {
        return INSTANCE;
    }

    public synchronized void register(String key, MLinkCallback callback) {
        routes.put(key, callback);
    }

    public synchronized void registerDefault(MLinkCallback callback) {
        defaultRoute = callback;
    }

    /** Registers the app's activities marked with @MLinkRouter (their keys) and @MLinkDefaultRouter. */
    public void registerWithAnnotation(Context context) {
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        if (info.activities == null) {
            return;
        }
        for (ActivityInfo activity : info.activities) {
            final Class<?> target;
            try {
                target = Class.forName(activity.name, false, context.getClassLoader());
            } catch (ClassNotFoundException | LinkageError e) {
                continue;
            }
            MLinkCallback opener = new MLinkCallback() {
                @Override
                public void execute(Map<String, String> params, Uri data, Context context) {
                    MLinkIntentBuilder.start(context, target, params);
                }
            };
            MLinkRouter router = target.getAnnotation(MLinkRouter.class);
            if (router != null) {
                for (String key : router.keys()) {
                    register(key, opener);
                }
            }
            if (target.isAnnotationPresent(MLinkDefaultRouter.class)) {
                registerDefault(opener);
            }
        }
    }

    public void router(Context context, Uri data) {
        if (data == null) {
            return;
        }
        String key = data.getQueryParameter(KEY_PARAM);
        if (key == null) {
            key = data.getLastPathSegment();
        }
        MLinkCallback callback;
        synchronized (this) {
            callback = key != null && routes.containsKey(key) ? routes.get(key) : defaultRoute;
        }
        if (callback == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        for (String name : data.getQueryParameterNames()) {
            if (!KEY_PARAM.equals(name)) {
                params.put(name, data.getQueryParameter(name));
            }
        }
        callback.execute(params, data, context);
    }
}
