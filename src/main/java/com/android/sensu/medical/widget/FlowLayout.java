package com.android.sensu.medical.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The tag layout of the marker and keyword views: children in wrapping rows, as the FlowLayout
 * it extends lays them out.
 */
public class FlowLayout extends com.nex3z.flowlayout.FlowLayout {

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
