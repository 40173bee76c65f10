/*
 * Static helpers that start Glide image loads into an ImageView, each with a different mix of
 * options: center crop, placeholder and error drawables, a fixed decode size, rounded or circular
 * transforms, cache policy, priority or a thumbnail. Nothing is kept between calls; each method
 * begins a new request from Glide.with, and the last two clear Glide's disk or memory cache.
 */
package com.android.sensu.medical.image;

import android.content.Context;
import android.widget.ImageView;

import com.android.sensu.medical.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

public class ImageUtils {

    /**
     * 普通图片
     */
    public static void loadImageView(Context mContext, String url, ImageView mImageView) {
        // The same drawable is shown while loading and on failure; dontAnimate shows the result
        // without a transition.
        Glide.with(mContext)
                .load(url)
                .centerCrop()
                .placeholder(R.drawable.image)
                .dontAnimate()
                .error(R.drawable.image)
                .into(mImageView);
    }

    /**
     * 圆角图片
     */
    public static void loadRoundImageView(Context mContext, String url, ImageView mImageView) {
        // The loading placeholder here differs from the error drawable.
        int requestOptions = R.drawable.resouce_1;
        // The transforms run in array order, so the corners are rounded on the already
        // center-cropped bitmap.
        Glide.with(mContext)
                .load(url)
                .placeholder(requestOptions)
                .dontAnimate()
                .transform(new BitmapTransformation[]{new CenterCrop(mContext), new GlideRoundTransform(mContext, 8)})
                .error(R.drawable.image)
                .into(mImageView);
    }

    /**
     * 圆形图片
     */
    public static void loadCycleImageView(Context mContext, String url, ImageView mImageView) {
        // No placeholder or error drawable is set, so nothing is shown for a failed load.
        Glide.with(mContext)
                .load(url)
                .centerCrop()
                .dontAnimate()
                .bitmapTransform(new GlideCircleTransform(mContext))
                .crossFade()
                .into(mImageView);
    }

    /**
     * 图片裁剪大小
     */
    public static void loadImageViewSize(Context mContext, String url, int width, int height, ImageView mImageView) {
        // Decodes at the given pixel width and height instead of the view's measured size.
        Glide.with(mContext)
                .load(url)
                .override(width, height)
                .into(mImageView);
    }

    /**
     * 图片居中裁剪并缓存原图
     */
    public static void loadImageCrop(Context mContext, String url, ImageView mImageView) {
        // SOURCE caches only the original download on disk, so the center crop is redone from that
        // data on each load.
        Glide.with(mContext)
                .load(url)
                .centerCrop()
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(mImageView);
    }

    /**
     * 图片加载占位图
     */
    public static void loadImageView(Context mContext, String url, ImageView mImageView, int drawable, int drawable2) {
        // drawable is shown while loading, and drawable2 if the load fails.
        Glide.with(mContext)
                .load(url)
                .centerCrop()
                .dontAnimate()
                .placeholder(drawable)
                .error(drawable2)
                .into(mImageView);
    }

    /**
     * 图片加载站内图1
     */
    public static void loadImageView(Context mContext, String url, ImageView mImageView, int drawable) {
        Glide.with(mContext)
                .load(url)
                .centerCrop()
                .dontAnimate()
                .placeholder(drawable)
                .error(drawable)
                .into(mImageView);
    }

    /**
     * 图片加载站内图2
     */
    public static void loadImageView1(Context mContext, String url, ImageView mImageView, int drawable) {
        // Nothing is shown while loading; drawable appears only on failure.
        Glide.with(mContext)
                .load(url)
                .centerCrop()
                .dontAnimate()
                .error(drawable)
                .into(mImageView);
    }

    /**
     * 图片加载裁剪占位图
     */
    public static void loadImageViewLodingSize(Context mContext, String url, int width, int height, ImageView mImageView, int drawable, int drawable2) {
        // Combines the fixed decode size with separate loading and failure drawables.
        Glide.with(mContext)
                .load(url)
                .override(width, height)
                .placeholder(drawable)
                .error(drawable2)
                .into(mImageView);
    }

    /**
     * 图片加载不使用内存缓存
     */
    public static void loadImageViewCache(Context mContext, String url, ImageView mImageView) {
        // Only the memory cache is bypassed; the disk cache still applies.
        Glide.with(mContext)
                .load(url)
                .skipMemoryCache(true)
                .into(mImageView);
    }

    /**
     * 图片加优先级
     */
    public static void loadImageViewPriority(Context mContext, String url, ImageView mImageView) {
        Glide.with(mContext)
                .load(url)
                .priority(Priority.NORMAL)
                .into(mImageView);
    }

    /**
     * 图片加硬盘加载
     */
    public static void loadImageViewDiskCache(Context mContext, String url, ImageView mImageView) {
        Glide.with(mContext)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(mImageView);
    }

    /**
     * 缩略图
     */
    public static void loadImageViewThumbnail(Context mContext, String url, ImageView mImageView) {
        // First shows a copy at 10% of the target size, then replaces it with the full image.
        Glide.with(mContext)
                .load(url)
                .thumbnail(0.1f)
                .into(mImageView);
    }

    /**
     * 裁剪中心
     */
    public static void loadImageViewCrop(Context mContext, String url, ImageView mImageView) {
        Glide.with(mContext)
                .load(url)
                .centerCrop()
                .into(mImageView);
    }

    /**
     * 清理硬盘缓存
     */
    public static void GuideClearDiskCache(final Context context) {
        // Glide requires this disk work to run on a background thread.
        Glide.get(context).clearDiskCache();
    }

    /**
     * 清理内存缓存
     */
    public static void GuideClearMemory(final Context context) {
        // Glide requires this call on the main thread.
        Glide.get(context).clearMemory();
    }
}
