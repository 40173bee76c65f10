/*
 * Turns a row of child views into a tap-to-rate widget. Tapping the nth child selects children one
 * through n and clears the rest, and that position is kept so it can be read back.
 */
package com.android.sensu.medical.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class EvaluateStarView extends LinearLayout {

    /**
     * Star count from the last tap. It is zero until a tap happens and is assigned only by the
     * click listener.
     */
    private int mCount;

    public EvaluateStarView(Context context) {
        super(context);
    }

    public EvaluateStarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public EvaluateStarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Listeners are attached once, right after inflation, so only children present in the
        // layout XML respond to taps.
        for (int i = 0; i < getChildCount(); i++) {
            View childAt = getChildAt(i);
            // The position is stored one-based. Tapping the child at index 2 sets finalI to 3, so
            // mCount becomes 3 and indexes 0, 1 and 2 are selected.
            final int finalI = i + 1;
            childAt.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    mCount = finalI;
                    resetStar();
                    for (int i = 0; i < finalI; i++) {
                        getChildAt(i).setSelected(true);
                    }

                }
            });
        }
    }

    private void resetStar() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(false);
        }
    }

    /**
     * count must not exceed getChildCount(), because getChildAt returns null past the end. A count
     * of zero or less just clears every child.
     */
    public void setStarCount(int count) {
        resetStar();
        for (int i = 0; i < count; i++) {
            getChildAt(i).setSelected(true);
        }
    }

    public int getStarCount() {
        return mCount;
    }


}
