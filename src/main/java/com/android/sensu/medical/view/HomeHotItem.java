/*
 * A LinearLayout subclass with no behavior of its own; its three constructors only forward to the
 * matching LinearLayout constructors so it can be inflated from XML.
 */
package com.android.sensu.medical.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class HomeHotItem extends LinearLayout {
    public HomeHotItem(Context context) {
        super(context);
    }

    public HomeHotItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeHotItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


}
