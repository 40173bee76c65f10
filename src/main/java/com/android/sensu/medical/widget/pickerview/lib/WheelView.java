/*
 * Keeps the wheel's position as initPosition plus totalScrollY, a pixel offset. Touch moves add to
 * the offset directly, while a fling runs InertiaTimerTask every 10 ms on a shared background
 * timer. settle rounds the offset to the nearest item, snaps to it and tells the listener only
 * when the index changed. onDraw paints the rows around the offset, wrapping indices when cyclic
 * and skipping those past either end otherwise.
 */
package com.android.sensu.medical.widget.pickerview.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.android.sensu.medical.widget.pickerview.adapter.WheelAdapter;
import com.android.sensu.medical.widget.pickerview.listener.OnItemSelectedListener;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Wheel picker: the adapter's items in a column, the middle one selected. Dragging scrolls it, a
 * fling runs on with InertiaTimerTask, and when it stops it settles on the nearest item and reports
 * a changed selection to the listener.
 */
public class WheelView extends View {

    private static final int VISIBLE_ITEMS = 5;
    /**
     * One daemon thread is shared by every wheel, so a pending fling never keeps the process
     * alive.
     */
    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "WheelView");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * What 1000 redraws; what 2000 (the fling has ended) settles on the nearest item.
     */
    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Both cases run on the main looper, so redraws and settling happen on the UI thread
            // whichever thread sent the message.
            if (msg.what == 1000) {
                invalidate();
            } else if (msg.what == 2000) {
                settle();
            }
        }
    };
    /**
     * Distance scrolled from initPosition in px; towards later items is positive.
     */
    float totalScrollY;
    float itemHeight;
    int initPosition;
    boolean isLoop = true;

    private WheelAdapter mAdapter;
    private String mLabel;
    private OnItemSelectedListener mListener;
    /**
     * Last index set or reported; settle compares against it so the listener hears only real
     * changes.
     */
    private int mSelectedItem;
    private float mLastY;
    private volatile ScheduledFuture<?> mFuture;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector mGestureDetector;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mGestureDetector = new GestureDetector(context, new LoopViewGestureListener(this));
        mGestureDetector.setIsLongpressEnabled(false);
        setTextSize(16);
    }

    public void setCyclic(boolean cyclic) {
        isLoop = cyclic;
    }

    /**
     * @param size text size in sp
     */
    public void setTextSize(float size) {
        mPaint.setTextSize(size * getResources().getDisplayMetrics().scaledDensity);
        // Example: 16 sp at scaledDensity 2 gives 32 px text and 70.4 px rows, so five visible
        // rows ask for about 352 px.
        itemHeight = mPaint.getTextSize() * 2.2f;
        requestLayout();
    }

    /**
     * Text shown after the selected item, such as "年".
     */
    public void setLabel(String label) {
        mLabel = label;
    }

    public void setAdapter(WheelAdapter adapter) {
        mAdapter = adapter;
        invalidate();
    }

    public void setCurrentItem(int item) {
        // A running fling is stopped first so it cannot carry the wheel off the new item.
        cancelFuture();
        initPosition = item;
        totalScrollY = 0;
        mSelectedItem = item;
        invalidate();
    }

    public int getCurrentItem() {
        int count = getItemsCount();
        if (count == 0) {
            return 0;
        }
        // Example: initPosition 3, itemHeight 70 and totalScrollY -160 give round(-2.29) = -2, so
        // position 1. When cyclic, the double modulo brings a negative Java remainder back into
        // range (position -3 of 10 items gives 7); otherwise the position is clamped to
        // 0..count-1.
        int position = initPosition + Math.round(totalScrollY / itemHeight);
        return isLoop ? (position % count + count) % count : Math.max(0, Math.min(count - 1, position));
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mListener = listener;
    }

    int getItemsCount() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    void cancelFuture() {
        ScheduledFuture<?> future = mFuture;
        if (future != null) {
            // cancel(false) lets a run already under way finish and stops only later runs.
            future.cancel(false);
            mFuture = null;
        }
    }

    /**
     * Starts a fling at velocityY px/s; a finger moving down gives a positive speed.
     */
    void scrollBy(float velocityY) {
        cancelFuture();
        mFuture = TIMER.scheduleWithFixedDelay(new InertiaTimerTask(this, velocityY), 0, 10, TimeUnit.MILLISECONDS);
    }

    private void settle() {
        cancelFuture();
        int item = getCurrentItem();
        // Snaps the offset to whole rows so the item sits exactly in the centre band; a wrapped
        // cyclic index moves the offset by whole turns, which draws the same.
        totalScrollY = (item - initPosition) * itemHeight;
        invalidate();
        if (item != mSelectedItem) {
            mSelectedItem = item;
            if (mListener != null) {
                mListener.onItemSelected(item);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first; when it reports the up event as consumed, settling
        // is left to what it started.
        boolean flung = mGestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                cancelFuture();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A finger moving up (smaller y) increases the offset, towards later items.
                totalScrollY += mLastY - event.getY();
                mLastY = event.getY();
                if (!isLoop) {
                    // Without looping the offset stays between the first and last item: with
                    // initPosition 2 and 6 items, from -2 to 3 rows.
                    totalScrollY = Math.max(-initPosition * itemHeight,
                            Math.min((getItemsCount() - 1 - initPosition) * itemHeight, totalScrollY));
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!flung) {
                    settle();
                }
                break;
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (itemHeight * VISIBLE_ITEMS), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getItemsCount();
        float center = getHeight() / 2f;
        mPaint.setColor(0xFFCCCCCC);
        canvas.drawLine(0, center - itemHeight / 2, getWidth(), center - itemHeight / 2, mPaint);
        canvas.drawLine(0, center + itemHeight / 2, getWidth(), center + itemHeight / 2, mPaint);
        if (count == 0) {
            return;
        }
        // floor rather than truncation keeps shift in [0, itemHeight): an offset of -1.3 rows
        // gives steps -2 and shift 0.7 rows.
        int steps = (int) Math.floor(totalScrollY / itemHeight);
        float shift = totalScrollY - steps * itemHeight;
        Paint.FontMetrics metrics = mPaint.getFontMetrics();
        // Distance from the text's vertical middle to its baseline, so each label is centred on
        // its row's y.
        float baseline = -(metrics.ascent + metrics.descent) / 2;
        // k runs from -3 to 3, one row past each visible edge, so partly scrolled rows show at the
        // top and bottom.
        for (int k = -VISIBLE_ITEMS / 2 - 1; k <= VISIBLE_ITEMS / 2 + 1; k++) {
            int index = initPosition + steps + k;
            if (isLoop) {
                index = (index % count + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            float y = center + k * itemHeight - shift;
            boolean selected = Math.abs(y - center) < itemHeight / 2;
            String text = getContentText(mAdapter.getItem(index));
            mPaint.setColor(selected ? 0xFF333333 : 0xFFAAAAAA);
            canvas.drawText(selected && mLabel != null ? text + mLabel : text, getWidth() / 2f, y + baseline, mPaint);
        }
    }

    /**
     * The region picker's items name their text in getPickerViewText(); other items show toString().
     */
    private static String getContentText(Object item) {
        try {
            // Any item with a public no-argument getPickerViewText is shown through it; a missing
            // method or a failing call falls back to String.valueOf.
            return String.valueOf(item.getClass().getMethod("getPickerViewText").invoke(item));
        } catch (ReflectiveOperationException e) {
            return String.valueOf(item);
        }
    }
}
