/*
 * Progress dialog whose bar animates from 0 to 100 over two seconds while shown. The layout and
 * animator are built in onCreate, which the platform runs on the first show. Each show override
 * therefore calls super.show() before starting the animator, and dismiss pauses it.
 */
package com.android.sensu.medical.dialog;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.sensu.medical.R;

public class LoadingDialog extends Dialog {
    /**
     * Kept so onCreate can inflate the layout with the context given at construction.
     */
    private Context context = null;
    private ProgressBar progressBar;
    private ObjectAnimator animator;
    private TextView mTvMsg;
    public LoadingDialog(Context context) {
        super(context);
        this.context = context;
    }
    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    /**
     * 设置加载信息
     */
    public void setLoadingMsg(String loadingMsg) {
        this.setTitle(loadingMsg);
    }

    @Override
    public void show() {
        super.show();
        animator.start();
    }

    /**
     * mTvMsg is found in onCreate, which runs during the first super.show(), so it is set here,
     * and the null check covers a layout without that view.
     */
    public void show(String notice) {
        super.show();
        if (mTvMsg != null) {
            mTvMsg.setText(notice);
        }
        animator.start();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Null when the dialog is dismissed without ever being shown, because onCreate has not run
        // yet.
        if (animator != null) {
            animator.pause();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = LayoutInflater.from(context);
        View loadingView = inflater.inflate(R.layout.dialog_loading, null);
        LinearLayout layout = (LinearLayout) loadingView
                .findViewById(R.id.dialog_view);
        progressBar = (ProgressBar) loadingView.findViewById(R.id.progress_bar);
        mTvMsg = (TextView) loadingView.findViewById(R.id.tipTextView);
        // Animates the bar's progress property, and with no repeat count it runs once, 0 to 100 in
        // 2000 ms, with each show starting it again.
        animator = ObjectAnimator.ofInt(progressBar, "progress", 0, 100);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setDuration(2000);
        animator.start();
        // The back key can close it, and that goes through dismiss, which pauses the animation.
        setCancelable(true);
        setTitle("加载中……");
        setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
    }

}
