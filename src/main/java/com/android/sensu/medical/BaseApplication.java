/*
 * Sets up process-wide state once when the app starts, on the main thread, before any activity is
 * created. It keeps the application instance in a static field for code that has no context and
 * hands it to the toast and download helpers. Then it initialises RongIM chat, JPush and the
 * WeChat keys of the Umeng share platform.
 */
package com.android.sensu.medical;

import android.app.Application;

import com.android.sensu.medical.extension.CusExtension;
import com.android.sensu.medical.utils.PromptUtils;
import com.android.sensu.medical.utils.download.AppUtil;
import com.android.sensu.medical.wxpay.Constants;
import com.umeng.socialize.PlatformConfig;

import cn.jpush.android.api.JPushInterface;
import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;

/**
 * The application: the global context, toasts, and the chat, push and share SDKs.
 */
public class BaseApplication extends Application {

    private static BaseApplication sBaseApplication;

    public static BaseApplication getBaseApplication() {
        return sBaseApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the helpers below run, so any code reached from the rest of onCreate gets
        // this instance from getBaseApplication() rather than null.
        sBaseApplication = this;
        PromptUtils.init(this);
        AppUtil.sApp = this;
        initRongIM();
        JPushInterface.init(this);
        PlatformConfig.setWeixin(Constants.APP_ID, Constants.APP_SECRET);
    }

    /**
     * CusExtension takes the place of the default extension module, so chats get its photo plugins.
     */
    private void initRongIM() {
        RongIM.init(this);
        RongExtensionManager manager = RongExtensionManager.getInstance();
        // Every DefaultExtensionModule found is unregistered, so its plugins are not offered
        // alongside those of CusExtension; other module types stay registered.
        for (IExtensionModule module : manager.getExtensionModules()) {
            if (module instanceof DefaultExtensionModule) {
                manager.unregisterExtensionModule(module);
            }
        }
        manager.registerExtensionModule(new CusExtension());
    }
}
