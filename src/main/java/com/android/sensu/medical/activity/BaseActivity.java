/*
 * Shared base for activities, built on TakePhotoActivity. After each setContentView it looks up an
 * optional title view and an optional pull-to-refresh view by fixed ids and configures the refresh
 * view. It forwards resume and pause to the cn.magicwindow Session and plays an exit animation on
 * finish. Subclasses must call setContentView before using mTitleView or mXRefreshView, which stay
 * null when the layout lacks those ids.
 */
package com.android.sensu.medical.activity;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;

import cn.magicwindow.Session;

import com.android.sensu.medical.R;
import com.android.sensu.medical.headerfooter.CustomFooterView;
import com.android.sensu.medical.headerfooter.CustomHeader;
import com.android.sensu.medical.view.TitleView;
import com.andview.refreshview.XRefreshView;
import com.jph.takephoto.app.TakePhotoActivity;

public class BaseActivity extends TakePhotoActivity {

    public boolean mIsSetColor = true;
    public TitleView mTitleView;
    public XRefreshView mXRefreshView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        // Either lookup is null when the layout lacks the id, hence the null checks here and in
        // subclasses.
        mTitleView = (TitleView) findViewById(R.id.title_view);
        mXRefreshView = (XRefreshView) findViewById(R.id.refresh_view);

        if (mXRefreshView != null){
            initRefreshView();
        }
    }

    public void setColor(boolean isColor){
        mIsSetColor = isColor;
    }

    /**
     * Enables pull-up load-more but not automatic loading, so the user must pull and release to
     * load; the header is built with 1000 passed to CustomHeader.
     */
    private void initRefreshView(){
        mXRefreshView.setMoveForHorizontal(true);
        mXRefreshView.setPullLoadEnable(true);
        mXRefreshView.setAutoLoadMore(false);
        mXRefreshView.setCustomHeaderView(new CustomHeader(this, 1000));
        mXRefreshView.setCustomFooterView(new CustomFooterView(this));
        mXRefreshView.enableReleaseToLoadMore(true);
        mXRefreshView.enableRecyclerViewPullUp(true);
        mXRefreshView.enablePullUpWhenLoadCompleted(true);
    }

    @Override
    public void finish() {
        super.finish();
        // 0 means no enter animation for the activity shown next; this one leaves with out_right.
        overridePendingTransition(0,R.anim.out_right);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Session.onResume(this);
    }

    @Override
    protected void onPause() {
        // Session is told about pause before super.onPause, mirroring onResume, where it is told
        // after super.
        Session.onPause(this);
        super.onPause();
    }
}
