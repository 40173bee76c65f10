/*
 * Shows an order's case records in a five-column grid, loading them from the server once initData
 * supplies an order id and again whenever a FRESH_ORDER_CASE notice arrives while the view is
 * attached. onFinishInflate must run first, because it creates the loading overlay, grid and
 * adapter that getCase and its subscriber later use. getCase checks the token, then requests the
 * cases on an io thread and handles the reply on the main thread. A successful reply goes to the
 * adapter, and the adapter's item count then decides between the empty and content views. Tapping
 * the add button opens OrderCaseActivity for the same order id.
 */
package com.android.sensu.medical.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.android.sensu.medical.R;
import com.android.sensu.medical.activity.OrderCaseActivity;
import com.android.sensu.medical.adapter.OrderPhysicalAdapter;
import com.android.sensu.medical.control.IssueKey;
import com.android.sensu.medical.control.WatchedImp;
import com.android.sensu.medical.control.Watcher;
import com.android.sensu.medical.manager.UserManager;
import com.android.sensu.medical.response.OrderCaseRep;
import com.android.sensu.medical.utils.client.ApiManager;
import com.android.sensu.medical.utils.client.OnTokenApiListener;
import com.android.sensu.medical.utils.client.ParamsManger;
import com.android.sensu.medical.widget.GridSpacingItemDecoration;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class OrderPhysicalView extends LinearLayout implements View.OnClickListener, Watcher {
    /**
     * Created in onFinishInflate; its item count after a load decides between the empty and
     * content views.
     */
    private OrderPhysicalAdapter mOrderPhysicalAdapter;
    private EmptyLayout mEmptyLayout;

    /**
     * Set by initData and used both as the request parameter and as the extra passed to
     * OrderCaseActivity, so it is null until initData runs.
     */
    private String mOrderId;

    public OrderPhysicalView(Context context) {
        super(context);
    }

    public OrderPhysicalView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public OrderPhysicalView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mEmptyLayout = (EmptyLayout) findViewById(R.id.empty_layout);
        // The overlay stays in the loading state until getCase's subscriber completes or fails;
        // each of those paths hides it.
        mEmptyLayout.showLoading();
        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.recycler);
        // The five columns match the span count given to GridSpacingItemDecoration, so the spacing
        // lines up with the grid.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 5));
        mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(5, 10, false));
        mRecyclerView.setAdapter(mOrderPhysicalAdapter = new OrderPhysicalAdapter(getContext()));
        findViewById(R.id.add_case).setOnClickListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered while attached, so a FRESH_ORDER_CASE notice triggers a reload from then on.
        WatchedImp.getInstance().addWatcher(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing before super keeps the shared watcher list from holding this view after it
        // leaves the window.
        WatchedImp.getInstance().removeWatcher(this);
        super.onDetachedFromWindow();
    }

    public void initData(String orderId) {
        this.mOrderId = orderId;
        getCase();
    }

    /**
     * The order_id map is built before the token check so the callback can read it as a final
     * local.
     */
    private void getCase() {
        final Map<String, Object> map = new HashMap<>();
        map.put("order_id", mOrderId);
        ParamsManger.checkToken(new OnTokenApiListener() {
            @Override
            public void onCheckTokenApi() {
                ApiManager.getApiService().orderCase(UserManager.getHeadAccessToken(), map).subscribeOn(Schedulers.io()).
                        observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<OrderCaseRep>() {

                    @Override
                    public void onCompleted() {
                        // This runs after onNext, so the count reflects any data just set. A
                        // non-zero errCode leaves the adapter as it was, so on a first load it
                        // still has zero items and the empty view shows.
                        if (mOrderPhysicalAdapter.getItemCount() == 0) {
                            findViewById(R.id.empty_view).setVisibility(VISIBLE);
                            findViewById(R.id.content_view).setVisibility(GONE);
                        } else {
                            findViewById(R.id.empty_view).setVisibility(GONE);
                            findViewById(R.id.content_view).setVisibility(VISIBLE);
                        }
                        mEmptyLayout.hide();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only the overlay is hidden on failure; the empty and content views keep
                        // their previous visibility.
                        mEmptyLayout.hide();
                    }

                    @Override
                    public void onNext(OrderCaseRep orderCaseRep) {
                        // Any errCode other than "0" leaves the adapter unchanged.
                        if (!orderCaseRep.errCode.equals("0")) {
                            return;
                        }
                        mOrderPhysicalAdapter.setOrderCaseRep(orderCaseRep);
                    }
                });
            }
        });

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.add_case) {
            // The next statement casts the context to Activity, so this view must be hosted
            // directly in an Activity context.
            getContext().startActivity(new Intent(getContext(), OrderCaseActivity.class).putExtra("order_id", mOrderId));
            ((Activity) getContext()).overridePendingTransition(R.anim.in_right, R.anim.anim_no);
        }
    }

    @Override
    public void notify(IssueKey key, Object o) {
        // Other keys are ignored. A refresh shows the loading overlay again and repeats the
        // request with the current order id.
        if (key == IssueKey.FRESH_ORDER_CASE) {
            mEmptyLayout.showLoading();
            getCase();
        }
    }
}
