/*
 * Overrides setProgress so that each new value is animated from the current progress to the
 * target, with the parent's setProgress applied on every frame.
 */
package com.android.sensu.medical.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Horizontal progress bar (0 to 100) that animates to each new value.
 */
public class AnimProgressBar extends ProgressBar {

    public AnimProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    @Override
    public synchronized void setProgress(int progress) {
        ValueAnimator animator = ValueAnimator.ofInt(getProgress(), progress);
        // Calls super directly, because calling this.setProgress would start another animation on
        // every frame.
        animator.addUpdateListener(a -> AnimProgressBar.super.setProgress((int) a.getAnimatedValue()));
        animator.start();
    }
}
