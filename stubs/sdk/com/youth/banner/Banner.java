// Stand-in for youth Banner (com.youth.banner.Banner, banner 1.4.x), which no registry serves: an image
// pager whose loader shows each image, with a dot indicator, autoplay and a click listener.
package com.youth.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike youth Banner, which stops autoplay while the pager is touched, this stub keeps its timer
 * running during a touch and only stops it when detached from the window.
 */
public class Banner extends FrameLayout {
    /** Indicator gravities as youth Banner's BannerConfig numbers them; 6 is the centre. */
    private static final int RIGHT = 7;

    private final ViewPager mPager;
    private final LinearLayout mIndicator;
    private ImageLoader mImageLoader;
    private List<?> mImages = new ArrayList<>();
    private boolean mAutoPlay = true;
    private int mDelayTime = 2000;
    private int mIndicatorGravity = 6;
    private OnBannerListener mListener;
    private final Runnable mNext = this::next;

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPager = new ViewPager(context);
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mIndicator = new LinearLayout(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(dp(10), 0, dp(10), dp(8));
        addView(mIndicator, params);
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectDot(position);
                schedule();
            }
        });
    }

    public Banner setImageLoader(ImageLoader imageLoader) {
        mImageLoader = imageLoader;
        return this;
    }

    /** Read when start() runs. */
    public Banner setImages(List<?> images) {
        mImages = images;
        return this;
    }

    public Banner isAutoPlay(boolean autoPlay) {
        mAutoPlay = autoPlay;
        return this;
    }

    public Banner setDelayTime(int delayTime) {
        mDelayTime = delayTime;
        return this;
    }

    /**
     * Only 7 moves the dots to the right here; any other value, the library's left gravity 5
     * included, centres them.
     */
    public Banner setIndicatorGravity(int gravity) {
        mIndicatorGravity = gravity;
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener listener) {
        mListener = listener;
        return this;
    }

    /** Builds one page per image from the current settings and starts autoplay. */
    public Banner start() {
        final List<ImageView> pages = new ArrayList<>();
        for (int i = 0; i < mImages.size(); i++) {
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (mImageLoader != null) {
                mImageLoader.displayImage(getContext(), mImages.get(i), image);
            }
            final int position = i;
            image.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.OnBannerClick(position);
                }
            });
            pages.add(image);
        }
        mPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        mIndicator.removeAllViews();
        for (int i = 0; pages.size() > 1 && i < pages.size(); i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(7), dp(7));
            params.setMargins(dp(3), 0, dp(3), 0);
            mIndicator.addView(new View(getContext()), params);
        }
        ((LayoutParams) mIndicator.getLayoutParams()).gravity = Gravity.BOTTOM
                | (mIndicatorGravity == RIGHT ? Gravity.RIGHT : Gravity.CENTER_HORIZONTAL);
        mIndicator.requestLayout();
        selectDot(0);
        schedule();
        return this;
    }

    private void selectDot(int position) {
        for (int i = 0; i < mIndicator.getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == position ? Color.WHITE : 0x80FFFFFF);
            mIndicator.getChildAt(i).setBackground(dot);
        }
    }

    private void next() {
        // Jumps from the last page straight back to the first, while the library pads the pager
        // with extra pages so the wrap looks seamless.
        mPager.setCurrentItem((mPager.getCurrentItem() + 1) % mPager.getAdapter().getCount());
    }

    private void schedule() {
        removeCallbacks(mNext);
        if (mAutoPlay && mPager.getAdapter() != null && mPager.getAdapter().getCount() > 1) {
            postDelayed(mNext, mDelayTime);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mNext);
        super.onDetachedFromWindow();
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
