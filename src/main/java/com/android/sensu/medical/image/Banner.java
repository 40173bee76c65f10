package com.android.sensu.medical.image;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The home screen's image banner: the youth Banner under the name the home layout uses.
 */
public class Banner extends com.youth.banner.Banner {

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
