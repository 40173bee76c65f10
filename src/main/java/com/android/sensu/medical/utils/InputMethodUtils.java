/*
 * Shows and hides the soft keyboard through the system InputMethodManager, looking the service up
 * from the Context of the given view, activity focus or context. Hiding needs a view that is
 * attached to a window. Showing needs the view to take focus first.
 */
package com.android.sensu.medical.utils;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class InputMethodUtils {

    /**
     * 隐藏输入法
     * @param activity
     */
    public static void hideSoftInput(final Activity activity) {
        // getCurrentFocus may return null when nothing has focus, and the view overload then does
        // nothing.
        hideSoftInput(activity.getCurrentFocus());
    }

    /**
     * 隐藏输入法
     * @param view
     */
    public static void hideSoftInput(View view) {
        if (view != null) {
            // A view that is not attached to a window has no window token, so hiding is skipped.
            IBinder iBinder = view.getWindowToken();
            if (iBinder != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                //隐藏输入法
                inputMethodManager.hideSoftInputFromWindow(iBinder, 0);
            }
        }
    }

    /**
     * 说明: 打开输入法
     */
    public static void showSoftInput(View view) {
        if (view != null) {
            // The keyboard is only requested when the view accepts focus.
            if (view.requestFocus()) {
                InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                //显示输入法
                inputMethodManager.showSoftInput(view, 0);
            }
        }
    }
    /**
     * 说明: 显示输入法选择框
     */
    public static void showInputMethodPicker(Context context) {
        // The context must be non-null. This opens the system dialog for choosing a keyboard.
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showInputMethodPicker();
    }
    /**
     * 说明: 强制弹出输入法
     */
    public static void toggleSoftInput(View view) {
        // The view must be non-null, because its Context is read before anything else.
        InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

}
