/*
 * Quick-payment screen: on creation it loads a page of orders with order_status 2, ten per page,
 * and requests it only after ParamsManger.checkToken calls back. The pay button needs a typed
 * amount and an order selected in FastPayAdapter before it opens OrderPayActivity. The record
 * button opens PayRecordActivity. mPageNum moves forward after each successful load, and only page
 * 1 clears the adapter first.
 */
package com.android.sensu.medical.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.sensu.medical.R;
import com.android.sensu.medical.adapter.FastPayAdapter;
import com.android.sensu.medical.manager.UserManager;
import com.android.sensu.medical.response.OrderRep;
import com.android.sensu.medical.utils.PromptUtils;
import com.android.sensu.medical.utils.client.ApiManager;
import com.android.sensu.medical.utils.client.ApiSubscriber;
import com.android.sensu.medical.utils.client.OnTokenApiListener;
import com.android.sensu.medical.utils.client.ParamsManger;
import com.android.sensu.medical.utils.client.RxTransformer;

import java.util.HashMap;
import java.util.Map;

/**
 * @description 快速付款
 */
public class FastPayActivity extends BaseActivity implements View.OnClickListener {
    private EditText mMoneyEdit;
    /**
     * Next page to request; starts at 1 and rises by one after each successful load.
     */
    private int mPageNum = 1;
    private FastPayAdapter mFastPayAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fast_pay);
        // mTitleView comes from BaseActivity and is checked because it may be null for this
        // layout.
        if (mTitleView != null) {
            mTitleView.setTitle("快速付款");
        }
        initViews();
    }

    private void initViews() {
        mMoneyEdit = (EditText) findViewById(R.id.money_edit);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mFastPayAdapter = new FastPayAdapter(this));
        findViewById(R.id.go_pay).setOnClickListener(this);
        findViewById(R.id.pay_record).setOnClickListener(this);
        getOrder();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.pay_record:
                startActivity(new Intent(this, PayRecordActivity.class));
                overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                break;
            case R.id.go_pay:
                if (TextUtils.isEmpty(mMoneyEdit.getText().toString())) {
                    PromptUtils.showToast("请输入支付金额");
                    return;
                }

                // The adapter keeps track of which order is selected; null means none is.
                if (mFastPayAdapter.getSelectOrderItem() == null) {
                    PromptUtils.showToast("请选择订单");
                    return;
                }
                // Neither the amount nor the selected order is put into this Intent.
                startActivity(new Intent(this, OrderPayActivity.class));
                overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.out_right);
    }

    private void getOrder() {
        // Final so the token callback can read it; the page number is captured when getOrder is
        // called, not when the request runs.
        final Map<String, Object> map = new HashMap<>();
        map.put("order_status", 2);
        map.put("count", 10);
        map.put("page", mPageNum);
        ParamsManger.checkToken(new OnTokenApiListener() {
            @Override
            public void onCheckTokenApi() {
                // The request runs inside the token-check callback and reads the header token only
                // at that point.
                ApiManager.getApiService().orderList(UserManager.getHeadAccessToken(), map).compose(new RxTransformer<OrderRep>()).subscribe(new ApiSubscriber<OrderRep>() {
                    @Override
                    public void onSuccess(OrderRep baseRep) {
                        // Only the first page clears old rows, so a repeat of page 1 does not keep
                        // stale orders.
                        if (mPageNum == 1) {
                            mFastPayAdapter.clear();
                        }
                        mFastPayAdapter.setOrderRep(baseRep);
                        mPageNum++;
                    }

                    @Override
                    public void onFailed(Throwable e) {

                    }
                });
            }
        });

    }
}
