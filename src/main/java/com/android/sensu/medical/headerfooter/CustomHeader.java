package com.android.sensu.medical.headerfooter;

import android.content.Context;

import com.andview.refreshview.callback.IHeaderCallBack;

/**
 * Pull-to-refresh header: it tells the user to pull, to release, that the list is refreshing and
 * that it is done.
 */
public class CustomHeader extends RefreshStateView implements IHeaderCallBack {

    private final int mFinishShowTime;

    /**
     * @param finishShowTime how long in ms "刷新完成" stays shown before the header hides
     */
    public CustomHeader(Context context, int finishShowTime) {
        super(context, "下拉刷新", "释放立即刷新", "正在刷新...", "刷新完成");
        mFinishShowTime = finishShowTime;
    }

    @Override
    public int getFinishShowTime() {
        return mFinishShowTime;
    }
}
