// Stand-in for YcCardView (com.zyp.cardview.YcCardView), which no registry serves: the support CardView
// draws the card, so its card attributes apply.
package com.zyp.cardview;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;

public class YcCardView extends CardView {
    public YcCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
