/*
 * Shows a panel for the offline and load-error states and sets its own visibility from the network
 * state. refreshNet checks NetworkUtils.isAvailable: the panel stays visible when offline and
 * hides when online. The toasting variant also shows a toast when offline, or posts
 * NetworkStatus(true) on the default EventBus when online. showError switches to an error mode
 * whose reload link reruns a Runnable the caller supplies.
 */
package com.android.sensu.medical.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sensu.medical.R;
import com.android.sensu.medical.activity.MainActivity;
import com.android.sensu.medical.event.NetworkStatus;
import com.android.sensu.medical.utils.NetworkUtils;
import com.android.sensu.medical.utils.PromptUtils;

import org.greenrobot.eventbus.EventBus;

public class NoNetView extends LinearLayout {

    private TextView mTop;
    private LinearLayout mLLBar;
    private Button mBtnRetry;

    public NoNetView(Context context) {
        super(context);
        init();
    }

    public NoNetView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NoNetView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_error_no_net, this);
        mTop = findViewById(R.id.textViewMessage);
        mLLBar = findViewById(R.id.ll_bar);
        mBtnRetry = findViewById(R.id.buttonError);
        // Retry uses the toasting variant, so a successful retry hides the panel and announces
        // that the network is back.
        findViewById(R.id.buttonError).setOnClickListener(view -> refreshNet(true));
        findViewById(R.id.tv_main).setOnClickListener(view -> {
            // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity in the task and drops the
            // activities above it; the cast below needs the view's context to be an Activity.
            getContext().startActivity(new Intent(getContext(), MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP));
            ((Activity) getContext()).finish();
        });
    }

    /**
     * A silent check that only updates visibility, with no toast and no event.
     */
    public void refreshNet() {
        refreshNet(false);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void showError(Runnable run) {
        setVisibility(VISIBLE);
        mTop.setText("出问题了，请再试一次");
        mLLBar.setVisibility(VISIBLE);
        // The message, drawable and hidden retry button set here are never restored by refreshNet.
        mBtnRetry.setVisibility(GONE);
        // Each call replaces the listener, so only the latest Runnable is kept; the panel hides
        // before the Runnable runs, so the Runnable may show it again.
        findViewById(R.id.tv_reload).setOnClickListener(v -> {
            if (!NetworkUtils.isAvailable())
                PromptUtils.showToast(getContext().getResources().getString(R.string.no_network));
            else {
                setVisibility(GONE);
                run.run();
            }
        });
        mTop.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.data_error, 0, 0);
    }

    public void refreshNet(boolean toast) {
        if (!NetworkUtils.isAvailable()) {
            if (toast)
                PromptUtils.showToast(getContext().getResources().getString(R.string.no_network));
            this.setVisibility(VISIBLE);
        } else {
            this.setVisibility(GONE);
            if (toast)
                EventBus.getDefault().post(new NetworkStatus(true));
        }
    }
}
