/*
 * Rounds a bitmap's corners by drawing it through a BitmapShader into a rounded rectangle. The
 * static round() is also used by GlideCircleTransform, which passes half of a square's side as the
 * radius.
 */
package com.android.sensu.medical.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Rounds the corners of a loaded image; the radius is given in dp.
 */
public class GlideRoundTransform extends BitmapTransformation {

    private final float mRadius;

    public GlideRoundTransform(Context context, int radiusDp) {
        super(context);
        // The radius is converted to px once here; 8dp at density 3.0 gives 24px.
        mRadius = radiusDp * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return round(pool, toTransform, mRadius);
    }

    /**
     * Draws source into a bitmap of the same size with corners of the given radius in px.
     */
    static Bitmap round(BitmapPool pool, Bitmap source, float radius) {
        // Uses a pooled bitmap of the same size and config when Glide has one, and allocates a new
        // one otherwise.
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // The rectangle has exactly the source's size, so the shader maps the source one to one,
        // with no scaling.
        new Canvas(result).drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
        return result;
    }

    @Override
    public String getId() {
        // The radius is part of the id, so images rounded with different radii are cached
        // separately.
        return getClass().getName() + mRadius;
    }
}
