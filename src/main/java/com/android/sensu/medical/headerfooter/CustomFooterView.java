package com.android.sensu.medical.headerfooter;

import android.content.Context;

import com.andview.refreshview.callback.IFooterCallBack;

/**
 * Load-more footer: it tells the user to pull up, to release, that more is loading and that it is
 * done.
 */
public class CustomFooterView extends RefreshStateView implements IFooterCallBack {

    public CustomFooterView(Context context) {
        super(context, "上拉加载更多", "释放加载更多", "正在加载...", "加载完成");
    }
}
