/*
 * Cuts the largest centred square out of the loaded bitmap and rounds it with a radius of half its
 * side, which gives a circle.
 */
package com.android.sensu.medical.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Crops a loaded image to the centred circle.
 */
public class GlideCircleTransform extends BitmapTransformation {

    public GlideCircleTransform(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
        // For example, a 300x200 bitmap gives size 200 and a square whose top-left corner is at x
        // 50, y 0.
        Bitmap square = Bitmap.createBitmap(toTransform, (toTransform.getWidth() - size) / 2,
                (toTransform.getHeight() - size) / 2, size, size);
        return GlideRoundTransform.round(pool, square, size / 2f);
    }

    @Override
    public String getId() {
        // A fixed id lets Glide cache and reuse results, since every instance crops the same way.
        return getClass().getName();
    }
}
