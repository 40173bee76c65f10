package com.android.sensu.medical.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sensu.medical.R;

/**
 *  This type can encapsulate Toast and ProgressDialog.
 *
 *  By calling this type, you can avoid manual creation and management of Toast and ProgressDialog.
 */

public class PromptUtils {

    /**
     * This state is set only by init(). Any toast call made before init() fails because mHandler
     * and mToast are still null.
     */
    private static Context mContext;
    private static Toast mToast;
    private static Dialog mProgressDialog ;
    private static Handler mHandler;
    private static boolean isTest = true;
    private static long mLastTime;


    /**
     * Used to initialize Context, Toast, Handler.
     * @param context application context
     */
    public static void init(Context context) {
        mContext = context;
        // One Toast is reused, so a new message replaces the text of the current one instead of
        // queueing another toast.
        mToast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
        // new Handler() binds to the Looper of the calling thread, so init() must run on the main
        // thread. showToast can then be called from any thread, because it posts there.
        mHandler = new Handler();
    }

    public static void showToast(final String info, final int duration) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mToast.setText(info);
                mToast.setDuration(duration);
                mToast.show();
                // The time is recorded when the toast is actually shown on the handler thread, not
                // when it is requested.
                mLastTime = System.currentTimeMillis();
            }
        });
    }

    public static boolean isJustNowShowToast() {
        // True for 300 ms after the last shown toast. Before any toast mLastTime is 0, so this
        // returns false.
        return System.currentTimeMillis() - mLastTime < 300;
    }

    /**
     * Show custom Toast.
     * @param info   message
     */
    public static void showToast(String info) {
        showToast(info, Toast.LENGTH_SHORT);
    }

    /**
     * Show custom Toast.
     * @param resId message
     * @param duration the length of time the Toast displays
     */
    public static void showToast(int resId, int duration) {
        String info = mContext.getString(resId);
        showToast(info, duration);
    }

    public static void showToastCenter(String info) {
        // The gravity is set on the shared Toast, so later toasts from any method keep the centred
        // position.
        mToast.setGravity(Gravity.CENTER, 0, 0);
        showToast(info);
    }

    /**
     * Show custom Toast, for a short duration.
     * @param resId message
     */
    public static void showToast(int resId) {
        showToast(resId, Toast.LENGTH_SHORT);
    }

    /**
     * The default call is not cancelable.
     */
    public static void showProgressDialog(Context context) {
        showProgressDialog(context, "");
    }
    /**
     * The default call is not cancelable.
     */
    public static void showProgressDialog(Context context, String msg) {
        showProgressDialog(context, msg, false, false);
    }


    /**
     *
     * @param context the activity showing the dialog
     * @param msg tip text, hidden when empty
     * @param dialogCancelable whether the dialog can be cancelled
     * @param dialogCanceledOnTouchOutside whether touching outside cancels the dialog
     */
    public static void showProgressDialog(Context context, String msg,
            boolean dialogCancelable, boolean dialogCanceledOnTouchOutside) {
        // Only one progress dialog is kept; a dialog that is still showing is dismissed before it
        // is replaced.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // context must be an Activity, because the cast below throws ClassCastException for any
        // other Context.
        mProgressDialog = new Dialog(context, R.style.prompt_dialog_style);
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mProgressDialog.setContentView(R.layout.dialog);

        // A null or empty msg hides the tip text view entirely.
        if (TextUtils.isEmpty(msg)) {
            mProgressDialog.findViewById(R.id.tip_text).setVisibility(View.GONE);
        } else {
            mProgressDialog.findViewById(R.id.tip_text).setVisibility(View.VISIBLE);
            ((TextView) mProgressDialog.findViewById(R.id.tip_text)).setText(msg);
        }
        mProgressDialog.setCancelable(dialogCancelable);
        mProgressDialog.setCanceledOnTouchOutside(dialogCanceledOnTouchOutside);
        // A finishing activity can no longer show a window, so the dialog is skipped then.
        // mProgressDialog still refers to the new, unshown dialog.
        if (!((Activity)context).isFinishing()) {
            mProgressDialog.show();
        }
    }
    /**
     * Exit loading box.
     */
    public static void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            try {
                // dismiss can throw if the owning window is already gone. The exception is
                // swallowed and the reference is cleared either way.
                mProgressDialog.dismiss();
            } catch (Exception ignored) {
            }
        }
        mProgressDialog = null;
    }
}
