/*
 * Turns a fling into a wheel scroll: onFling hands only the vertical velocity to
 * WheelView.scrollBy, ignores horizontal motion and returns true.
 */
package com.android.sensu.medical.widget.pickerview.lib;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class LoopViewGestureListener extends GestureDetector.SimpleOnGestureListener
{
    final WheelView loopView;

    LoopViewGestureListener(WheelView loopview)
    {
        this.loopView = loopview;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        loopView.scrollBy(velocityY);
        return true;
    }
}
