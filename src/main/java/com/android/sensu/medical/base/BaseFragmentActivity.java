/*
 * Base activity that, on creation, registers with the default EventBus, builds a loading dialog,
 * inflates the subclass layout, binds views, then calls initSelfView and loadData in that order.
 * Subclasses supply the layout and those two hooks. A NetworkStatus event calls loadData again,
 * and onDestroy unregisters and unbinds.
 */
package com.android.sensu.medical.base;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.sensu.medical.R;
import com.android.sensu.medical.dialog.LoadingDialog;
import com.android.sensu.medical.event.NetworkStatus;
import com.android.sensu.medical.view.TitleViewWhite;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseFragmentActivity extends AppCompatActivity {
    protected LoadingDialog mLoadingDialog;
    /**
     * True only between onResume and onPause, so subclasses can check whether the screen is in the
     * foreground.
     */
    protected boolean mIsResumed = false;
    private Unbinder unbinder;
    public TitleViewWhite mTitleView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A subclass returning 0 gets no layout, bus registration or binding, because setup stops
        // here.
        if (getLayoutRes() == 0) {
            return;
        }
        EventBus.getDefault().register(this);
        this.mLoadingDialog = new LoadingDialog(this);
        setContentView(getLayoutRes());
        // Null when the layout has no view with the title_view id, and setMyTitle checks for that.
        mTitleView = (TitleViewWhite) findViewById(R.id.title_view);
        // Binding runs after setContentView so the views exist, and initSelfView runs after
        // binding so it can use them.
        unbinder = ButterKnife.bind(this);
        initSelfView();
        loadData();
    }

    protected void setMyTitle(String title) {
        if (mTitleView != null) {
            mTitleView.setTitle(title);
        }
    }

    @LayoutRes
    protected abstract int getLayoutRes();

    protected abstract void initSelfView();

    protected abstract void loadData();


    @Override
    protected void onResume() {
        super.onResume();
        mIsResumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsResumed = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
    }

    /**
     * Delivered on the main thread, so loadData may touch views when the network status changes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NetworkStatus status) {
        loadData();
    }
}
