/*
 * Holds one pending Intent and a pair of transition animations on a shared singleton. The chained
 * withIntent and withTransition calls fill them in, and navigation consumes them: it starts the
 * activity, applies the animations and resets everything to the defaults. Because the state lives
 * on one instance, the with calls and the navigation call should run as one sequence. A navigation
 * call without a prior withIntent does nothing.
 */
package com.android.sensu.medical.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.sensu.medical.R;

/**
 * Activity路由管理器
 */

public class ARoute {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile ARoute instance;

    // 跳转参数
    private Intent intent;

    // 动画
    private int enterAnim = R.anim.in_right;
    private int exitAnim = R.anim.anim_no;

    private ARoute() {

    }

    public static ARoute getInstance() {
        if (instance == null) {
            synchronized (ARoute.class) {
                if (instance == null) {
                    instance = new ARoute();
                }
            }
        }
        return instance;
    }

    /**
     * 每次路由结束后，重置相关参数
     */
    private void resetRoute() {
        enterAnim = R.anim.in_right;
        exitAnim = R.anim.anim_no;
        intent = null;
    }

    /**
     * Intent参数
     */
    public ARoute withIntent(Intent intent) {
        this.intent = intent;
        return this;
    }

    /**
     * 设置过渡动画
     */
    public ARoute withTransition(int enterAnim, int exitAnim) {
        this.enterAnim = enterAnim;
        this.exitAnim = exitAnim;
        return this;
    }

    /**
     * activity invoke
     */
    public void navigation(Activity activity) {
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
        activity.overridePendingTransition(enterAnim, exitAnim);
        // Resetting means a custom transition applies to one navigation only, and a later
        // navigation is a no-op until withIntent is called again.
        resetRoute();
    }

    /**
     * context invoke
     */
    public void navigation(Context context) {
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(enterAnim, exitAnim);
        resetRoute();
    }

}
