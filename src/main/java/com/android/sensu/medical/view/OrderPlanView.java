/*
 * Shows an order's day-by-day journey in a vertical list, loaded once initData supplies an order
 * id. onFinishInflate must run first to create the adapter that the subscriber uses. orderJourney
 * checks the token and fetches the journey off the main thread. Back on the main thread it sets a
 * day-count label, hands the reply to the adapter, and then chooses the empty or content view by
 * the adapter's count.
 */
package com.android.sensu.medical.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sensu.medical.R;
import com.android.sensu.medical.adapter.OrderPlanAdapter;
import com.android.sensu.medical.manager.UserManager;
import com.android.sensu.medical.response.OrderJourneyRep;
import com.android.sensu.medical.utils.client.ApiManager;
import com.android.sensu.medical.utils.client.OnTokenApiListener;
import com.android.sensu.medical.utils.client.ParamsManger;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class OrderPlanView extends LinearLayout {
    private OrderPlanAdapter mOrderPlanAdapter;

    /**
     * Set by initData and sent as the order_id parameter.
     */
    private String mOrderId;

    public OrderPlanView(Context context) {
        super(context);
    }

    public OrderPlanView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public OrderPlanView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.recycler);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mOrderPlanAdapter = new OrderPlanAdapter(getContext()));
    }

    public void initData(String orderId) {
        this.mOrderId = orderId;
        orderJourney();
    }

    private void orderJourney() {
        final Map<String, Object> params = new HashMap<>();
        params.put("order_id", mOrderId);
        ParamsManger.checkToken(new OnTokenApiListener() {
            @Override
            public void onCheckTokenApi() {
                ApiManager.getApiService().orderJourney(UserManager.getHeadAccessToken(), params).subscribeOn(Schedulers.io()).
                        observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<OrderJourneyRep>() {
                    @Override
                    public void onCompleted() {
                        // onCompleted follows onNext, so the count reflects the reply just
                        // applied. A non-zero errCode leaves the adapter unchanged, and its
                        // earlier count decides.
                        if (mOrderPlanAdapter.getItemCount() == 0) {
                            findViewById(R.id.empty_view).setVisibility(VISIBLE);
                            findViewById(R.id.content_view).setVisibility(GONE);
                        } else {
                            findViewById(R.id.empty_view).setVisibility(GONE);
                            findViewById(R.id.content_view).setVisibility(VISIBLE);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(OrderJourneyRep orderJourneyRep) {
                        // On success the label shows the number of journey entries followed by a
                        // fixed suffix; three entries, for example, give 3 and then the suffix.
                        // data.journey must be non-null at that point.
                        if (!orderJourneyRep.errCode.equals("0")) {
                            return;
                        }
                        ((TextView) findViewById(R.id.days)).setText(orderJourneyRep.data.journey.size() + "日行程");
                        // The adapter receives the whole reply and builds its rows from it.
                        mOrderPlanAdapter.setOrderJourneyRep(orderJourneyRep);
                    }
                });
            }
        });
    }
}
