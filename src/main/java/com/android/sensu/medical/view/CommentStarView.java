/*
 * Turns the inflated children of a linear layout into a tap-to-rate star bar, where each child's
 * selected state marks a lit star. A tap on a child lights it and every child before it, and code
 * can read the same count back or set it.
 */
package com.android.sensu.medical.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class CommentStarView extends LinearLayout{

    private int mCount;

    public CommentStarView(Context context) {
        super(context);
    }

    public CommentStarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CommentStarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Listeners are attached once, after inflation, so children added later get no tap
        // handling.
        for (int i = 0; i < getChildCount(); i++){
            final int index = i;
            getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the third child (index 2) stores 3; after all stars are cleared,
                    // children 0 to 2 are lit.
                    mCount = index + 1;
                    resetStar();
                    for (int j = 0; j < mCount; j++){
                        getChildAt(j).setSelected(true);
                    }
                }
            });
        }
    }

    private void resetStar(){
        for (int i = 0; i < getChildCount(); i++){
            getChildAt(i).setSelected(false);
        }
    }

    public int getStarCount(){
        return mCount;
    }

    public void setStarCount(int count){
        this.mCount = count;
        resetStar();
        // Only the drawn stars are capped at five. mCount keeps the raw value, so setStarCount(7)
        // lights five stars but getStarCount returns 7.
        if (count > 5){
            count = 5;
        }
        for (int i = 0; i < count; i++){
            getChildAt(i).setSelected(true);
        }
    }
}
