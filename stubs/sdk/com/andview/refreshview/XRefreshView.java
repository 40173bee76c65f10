// Stand-in for XRefreshView (com.huxq17.xrefreshview 3.6.x), which no registry serves. It holds the list
// given in the layout as its content, shows the custom header above it and the custom footer below it, and
// turns a pull down at the top into onRefresh and a pull up at the end into onLoadMore.
package com.andview.refreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.andview.refreshview.callback.IFooterCallBack;
import com.andview.refreshview.callback.IHeaderCallBack;

public class XRefreshView extends ViewGroup {

    public static class SimpleXRefreshListener {
        public void onRefresh(boolean isPullDown) {
        }

        public void onLoadMore(boolean isSilence) {
        }
    }

    private View mContent;
    private View mHeader;
    private View mFooter;
    private SimpleXRefreshListener mListener;
    private boolean mPullRefreshEnable = true;
    private boolean mPullLoadEnable;
    private boolean mReleaseToLoadMore = true;
    private boolean mRecyclerViewPullUp = true;
    private boolean mMoveForHorizontal;
    private boolean mRefreshing;
    private boolean mLoading;
    /** The header still shows its finished state after stopRefresh. */
    private boolean mFinishing;
    /** 1 while pulling down, -1 while pulling up, 0 otherwise. */
    private int mDrag;
    /** How far the content is moved while dragging: down is positive. */
    private int mOffset;
    private float mDownX;
    private float mDownY;
    private final int mTouchSlop;
    private final Runnable mHideHeader = () -> {
        mFinishing = false;
        requestLayout();
    };

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mContent = getChildAt(0);
    }

    public void setCustomHeaderView(View header) {
        removeView(mHeader);
        mHeader = header;
        addView(header);
    }

    public void setCustomFooterView(View footer) {
        removeView(mFooter);
        mFooter = footer;
        addView(footer);
    }

    public void setXRefreshViewListener(SimpleXRefreshListener listener) {
        mListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mPullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        mPullLoadEnable = enable;
    }

    /** The app always turns loading without a pull off, and here it is always off. */
    public void setAutoLoadMore(boolean autoLoadMore) {
    }

    /** False loads more as soon as the pull is far enough, without waiting for the release. */
    public void enableReleaseToLoadMore(boolean enable) {
        mReleaseToLoadMore = enable;
    }

    public void enableRecyclerViewPullUp(boolean enable) {
        mRecyclerViewPullUp = enable;
    }

    /** There is no "all loaded" state here, so pulling up always stays possible. */
    public void enablePullUpWhenLoadCompleted(boolean enable) {
    }

    /** True leaves mostly sideways moves to the content (pagers, banners). */
    public void setMoveForHorizontal(boolean moveForHorizontal) {
        mMoveForHorizontal = moveForHorizontal;
    }

    public void startRefresh() {
        if (mRefreshing || mHeader == null) {
            return;
        }
        beginRefresh(false);
    }

    public void stopRefresh() {
        if (!mRefreshing) {
            return;
        }
        mRefreshing = false;
        mFinishing = true;
        ((IHeaderCallBack) mHeader).onStateFinish();
        postDelayed(mHideHeader, ((IHeaderCallBack) mHeader).getFinishShowTime());
    }

    public void stopLoadMore() {
        if (!mLoading) {
            return;
        }
        mLoading = false;
        ((IFooterCallBack) mFooter).onStateFinish();
        requestLayout();
    }

    private void beginRefresh(boolean isPullDown) {
        mRefreshing = true;
        mFinishing = false;
        removeCallbacks(mHideHeader);
        mOffset = 0;
        ((IHeaderCallBack) mHeader).onStateRefreshing();
        requestLayout();
        if (mListener != null) {
            mListener.onRefresh(isPullDown);
        }
    }

    private void beginLoadMore() {
        mLoading = true;
        mOffset = 0;
        ((IFooterCallBack) mFooter).onStateRefreshing();
        requestLayout();
        if (mListener != null) {
            // onLoadMore always gets false here, whereas XRefreshView itself passes true when it
            // loads more silently after setSilenceLoadMore, which this stub does not offer.
            mListener.onLoadMore(false);
        }
    }

    private boolean canLoadMore() {
        return mPullLoadEnable && mFooter != null && !mLoading && !mRefreshing
                && !mContent.canScrollVertically(1);
    }

    /** Which way a move that started at (mDownX, mDownY) pulls, or 0 when it is the content's own. */
    private int dragDirection(MotionEvent ev) {
        float dy = ev.getY() - mDownY;
        if (mContent == null || mRefreshing || mLoading || Math.abs(dy) <= mTouchSlop
                || mMoveForHorizontal && Math.abs(ev.getX() - mDownX) > Math.abs(dy)) {
            return 0;
        }
        if (dy > 0 && mPullRefreshEnable && mHeader != null && !mContent.canScrollVertically(-1)) {
            return 1;
        }
        if (dy < 0 && mRecyclerViewPullUp && canLoadMore()) {
            return -1;
        }
        return 0;
    }

    private void startDrag(MotionEvent ev) {
        mDrag = dragDirection(ev);
        if (mDrag != 0 && mFinishing) {
            removeCallbacks(mHideHeader);
            mFinishing = false;
        }
    }

    /** Moves the content by half the finger's way; on release, refreshes or loads when pulled far enough. */
    private void drag(float dy, boolean release) {
        int offset = (int) (dy / 2);
        if (mDrag > 0) {
            offset = Math.max(offset, 0);
            boolean far = offset >= mHeader.getMeasuredHeight();
            if (release && far) {
                beginRefresh(true);
                return;
            }
            IHeaderCallBack header = (IHeaderCallBack) mHeader;
            if (far) {
                header.onStateReady();
            } else {
                header.onStateNormal();
            }
        } else {
            offset = Math.min(offset, 0);
            boolean far = -offset >= mFooter.getMeasuredHeight();
            if (far && (release || !mReleaseToLoadMore)) {
                mDrag = 0;
                beginLoadMore();
                return;
            }
            IFooterCallBack footer = (IFooterCallBack) mFooter;
            if (far) {
                footer.onStateReady();
            } else {
                footer.onStateNormal();
            }
        }
        // When a pull ends, this stub puts the content back in one layout pass, while XRefreshView
        // itself scrolls the header back with an animation.
        mOffset = release ? 0 : offset;
        requestLayout();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            mDrag = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mDrag == 0) {
            startDrag(ev);
        }
        return mDrag != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDrag = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDrag == 0) {
                    startDrag(ev);
                }
                if (mDrag != 0) {
                    drag(ev.getY() - mDownY, false);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mDrag != 0) {
                    drag(ev.getY() - mDownY, true);
                }
                mDrag = 0;
                break;
            case MotionEvent.ACTION_CANCEL:
                mDrag = 0;
                mOffset = 0;
                requestLayout();
                break;
        }
        return true;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < getChildCount(); i++) {
            measureChild(getChildAt(i), widthMeasureSpec, heightMeasureSpec);
        }
        int width = mContent == null ? 0 : mContent.getMeasuredWidth();
        int height = mContent == null ? 0 : mContent.getMeasuredHeight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int headerHeight = mHeader == null ? 0 : mHeader.getMeasuredHeight();
        int footerHeight = mFooter == null ? 0 : mFooter.getMeasuredHeight();
        int offset = mRefreshing || mFinishing ? headerHeight : mLoading ? -footerHeight : mOffset;
        if (mContent != null) {
            mContent.layout(0, offset, mContent.getMeasuredWidth(), offset + mContent.getMeasuredHeight());
        }
        if (mHeader != null) {
            mHeader.layout(0, offset - headerHeight, r - l, offset);
            mHeader.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
        }
        if (mFooter != null) {
            int top = b - t + offset;
            mFooter.layout(0, top, r - l, top + footerHeight);
            mFooter.setVisibility(offset < 0 ? VISIBLE : INVISIBLE);
        }
    }
}
