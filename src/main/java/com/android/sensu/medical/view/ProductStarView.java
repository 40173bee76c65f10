package com.android.sensu.medical.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ProductStarView extends LinearLayout {
    public ProductStarView(Context context) {
        super(context);
    }

    public ProductStarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ProductStarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setStarCount(int count) {
        // Counts above 5 are clamped to 5, and zero or below selects nothing. Stars past the
        // count are cleared, so a reused view shows only the new count.
        if (count > 5)
            count = 5;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i < count);
        }
    }
}
