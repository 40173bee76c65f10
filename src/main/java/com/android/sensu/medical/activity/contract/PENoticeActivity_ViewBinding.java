/*
 * Connects PENoticeActivity's annotated fields and click handler to the inflated layout. The
 * constructor looks up each view by id, stores it on the activity and attaches debounced click
 * listeners that forward to onViewClicked, and unbind undoes all of it.
 */
package com.android.sensu.medical.activity.contract;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.android.sensu.medical.R;

public class PENoticeActivity_ViewBinding implements Unbinder {
    private PENoticeActivity target;

    private View viewTvOrderDetail;
    private View viewTvMain;

    @UiThread
    public PENoticeActivity_ViewBinding(PENoticeActivity target) {
        // Uses the window's decor view as the search root, so the layout must already be set when
        // this runs.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public PENoticeActivity_ViewBinding(final PENoticeActivity target, View source) {
        this.target = target;

        target.mWebView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'mWebView'", WebView.class);
        View view;
        // findRequiredView throws, naming the field and method, when the id is missing, so a
        // layout without these views fails at bind time.
        view = Utils.findRequiredView(source, R.id.tv_order_detail, "field 'tvOrderDetail' and method 'onViewClicked'");
        target.tvOrderDetail = Utils.castView(view, R.id.tv_order_detail, "field 'tvOrderDetail'", TextView.class);
        viewTvOrderDetail = view;
        // Both buttons forward to the same onViewClicked, which tells them apart by id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_main, "field 'tvMain' and method 'onViewClicked'");
        target.tvMain = Utils.castView(view, R.id.tv_main, "field 'tvMain'", TextView.class);
        viewTvMain = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        PENoticeActivity target = this.target;
        // A second unbind is an error; nulling target on the first call is what makes this check
        // work.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mWebView = null;
        target.tvOrderDetail = null;
        target.tvMain = null;

        // Clearing the listeners and field references lets the activity be garbage-collected after
        // unbind.
        viewTvOrderDetail.setOnClickListener(null);
        viewTvOrderDetail = null;
        viewTvMain.setOnClickListener(null);
        viewTvMain = null;
    }
}
