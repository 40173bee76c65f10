/*
 * Shows a row of selectable child views as a star rating and tracks how many are lit. After
 * inflation every child is selected. A tap on a child, while setting is allowed, lights that child
 * and every one before it, and setStarLevel does the same from code. getCount reports the last
 * level set.
 */
package com.android.sensu.medical.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class DoctorStarLevelView extends LinearLayout {

    /**
     * Level read by getCount; it starts at 5 and changes only through a tap, setStarLevel or
     * reset, not through inflation.
     */
    private int mCount = 5;
    public boolean isSet = true;
    public DoctorStarLevelView(Context context) {
        super(context);
    }

    public DoctorStarLevelView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DoctorStarLevelView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for(int i = 0 ; i < getChildCount() ; i++) {
            getChildAt(i).setSelected(true);
        }

        for(int i = 0 ; i < getChildCount() ; i++) {
            View view = getChildAt(i);
            // Level for this child, captured on each loop pass: tapping the third child (i = 2)
            // gives j = 3, which lights children 0 to 2.
            final int j = i + 1;
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(isSet) {
                        reset();
                        for (int k = 0; k < j; k++) {
                            getChildAt(k).setSelected(true);
                        }
                        mCount = j;
                    }
                }
            });
        }
    }

    public void setCanSet(boolean can) {
        this.isSet = can;
    }

    public void setStarLevel(int total) {
        reset();
        // Clamps to the number of children, so a total of 7 on a five-child row lights 5 and
        // stores 5.
        if(total > getChildCount()) {
            total = getChildCount();
        }
        for(int i = 0 ; i < total;i++) {
            getChildAt(i).setSelected(true);
        }
        mCount = total;
    }

    private void reset() {
        for(int i = 0 ; i < getChildCount() ; i++) {
            getChildAt(i).setSelected(false);
        }
        mCount = 0;
    }

    public int getCount() {
        return mCount;
    }
}
