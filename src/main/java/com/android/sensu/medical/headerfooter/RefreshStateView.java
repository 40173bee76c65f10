/*
 * Builds in code, with no layout file, a centred row holding a small spinner and a text. The
 * subclasses pass in their labels, and the row switches the text and the spinner's visibility
 * between four states. Each state method picks its label by a fixed index.
 */
package com.android.sensu.medical.headerfooter;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.sensu.medical.R;

/**
 * A 60dp row with a spinner and a state text, for the pull-to-refresh header and footer. The
 * labels are given in the order normal, ready, refreshing, finished.
 */
abstract class RefreshStateView extends LinearLayout {

    private final ProgressBar mProgress;
    private final TextView mText;
    private final String[] mLabels;

    /**
     * At least four labels are needed, because the state methods read indexes 0 to 3.
     */
    RefreshStateView(Context context, String... labels) {
        super(context);
        mLabels = labels;
        setGravity(Gravity.CENTER);
        // 60dp converted to px and rounded, e.g. 120 at density 2.0.
        setMinimumHeight(Math.round(60 * getResources().getDisplayMetrics().density));
        mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mText = new TextView(context);
        mText.setTextColor(getResources().getColor(R.color.black_999999));
        mText.setPadding(Math.round(8 * getResources().getDisplayMetrics().density), 0, 0, 0);
        addView(mProgress);
        addView(mText);
        // Starts in the normal state so the row has text before the first callback arrives.
        onStateNormal();
    }

    private void show(int label, boolean busy) {
        mText.setText(mLabels[label]);
        // Only onStateRefreshing passes busy, so it is the only state that shows the spinner.
        mProgress.setVisibility(busy ? VISIBLE : GONE);
    }

    public void onStateNormal() {
        show(0, false);
    }

    public void onStateReady() {
        show(1, false);
    }

    public void onStateRefreshing() {
        show(2, true);
    }

    public void onStateFinish() {
        show(3, false);
    }
}
