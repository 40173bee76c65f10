package com.android.sensu.medical.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.android.sensu.medical.image.GlideImageLoader;
import com.youth.banner.Banner;

import java.util.ArrayList;

/**
 * Rolling image banner fed with image URLs: the Banner it extends, loading through Glide.
 */
public class ImageRollView extends Banner {

    public interface OnImageRollViewClickListener {
        void onClick(View v, int position);
    }

    public ImageRollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * position is the index of the tapped image in the URL list.
     */
    public void setOnImageRollViewClickListener(OnImageRollViewClickListener listener) {
        setOnBannerListener(position -> listener.onClick(this, position));
    }

    public void initImageRollView(ArrayList<String> urls, boolean autoRoll) {
        setImageLoader(new GlideImageLoader());
        setImages(urls);
        isAutoPlay(autoRoll);
        start();
    }
}
