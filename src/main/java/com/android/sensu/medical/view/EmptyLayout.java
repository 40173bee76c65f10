/*
 * Builds its children in code: a white, clickable frame holding a centred vertical box with a
 * spinner above a grey text line. The show methods make the frame visible and switch the spinner
 * and the text's top icon between the two states, and hide() removes the whole frame from layout.
 */
package com.android.sensu.medical.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.sensu.medical.R;

/**
 * Overlay over a list or page: a loading state, an error state, or hidden. While shown it covers
 * the content and takes its taps.
 */
public class EmptyLayout extends FrameLayout {

    private final ProgressBar mProgress;
    private final TextView mText;

    public EmptyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.WHITE);
        // Being clickable makes the frame consume touches, so taps cannot reach the content
        // beneath it while it is visible.
        setClickable(true);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER_HORIZONTAL);
        mProgress = new ProgressBar(context);
        mText = new TextView(context);
        mText.setTextColor(getResources().getColor(R.color.black_999999));
        mText.setGravity(Gravity.CENTER);
        box.addView(mProgress);
        box.addView(mText);
        addView(box, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void showLoading() {
        setVisibility(VISIBLE);
        mProgress.setVisibility(VISIBLE);
        // The same TextView serves both states, so the error icon that showError may have set is
        // cleared here.
        mText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        mText.setText("加载中...");
    }

    public void showError() {
        setVisibility(VISIBLE);
        mProgress.setVisibility(GONE);
        mText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.data_error, 0, 0);
        mText.setText("加载失败");
    }

    public void hide() {
        // Only the frame is hidden; the spinner and text keep their last state until the next show
        // call sets them.
        setVisibility(GONE);
    }
}
