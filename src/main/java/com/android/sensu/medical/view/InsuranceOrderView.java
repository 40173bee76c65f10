/*
 * Shows the signed-in user's insurance orders for one status filter as a paged list, fetched ten
 * at a time from the API. Pull-down refresh resets mPageNum to 1 and pull-up requests the next
 * page. getInsuranceOrder either replaces or extends the shared mInsuranceOrderRep, which the
 * inner adapter reads for its row count and row data, and then advances mPageNum. Each row's
 * buttons depend on the order's status code and open the detail, payment or policy screens, or
 * cancel the order, which reloads the list from page 1. Nothing loads until a caller invokes
 * getInsuranceOrder, and setStatus should come first because the status goes into every request.
 */
package com.android.sensu.medical.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sensu.medical.R;
import com.android.sensu.medical.activity.InsuranceOrderDetailActivity;
import com.android.sensu.medical.activity.OrderPayActivity;
import com.android.sensu.medical.activity.PolicyDetailActivity;
import com.android.sensu.medical.headerfooter.CustomFooterView;
import com.android.sensu.medical.headerfooter.CustomHeader;
import com.android.sensu.medical.image.ImageUtils;
import com.android.sensu.medical.manager.UserManager;
import com.android.sensu.medical.response.BaseRep;
import com.android.sensu.medical.response.InsuranceOrderRep;
import com.android.sensu.medical.utils.PromptUtils;
import com.android.sensu.medical.utils.client.ApiManager;
import com.andview.refreshview.XRefreshView;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class InsuranceOrderView extends LinearLayout {

    /**
     * Created in onFinishInflate; each accepted page calls notifyDataSetChanged on it.
     */
    private InsuranceOrderAdapter mInsuranceOrderAdapter;
    /**
     * Next page to request, starting at 1. It advances only after a page is accepted in onNext,
     * and refresh or a successful cancel resets it; for example, after pages 1 and 2 have loaded
     * it holds 3.
     */
    private int mPageNum = 1;
    private XRefreshView mXRefreshView;
    /**
     * Sent as "status" with every list request; null until setStatus is called.
     */
    private String mStatus;
    /**
     * Accumulated list response and the adapter's only data source. It stays null until the first
     * accepted page, so getItemCount returns 0 until then; page 1 replaces it and later pages
     * append their items to its list.
     */
    private InsuranceOrderRep mInsuranceOrderRep;

    public InsuranceOrderView(Context context) {
        super(context);
    }

    public InsuranceOrderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public InsuranceOrderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Must be looked up before initRefreshView, which configures this view.
        mXRefreshView = (XRefreshView) findViewById(R.id.refresh_view);
        initRefreshView();

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.insurance_order_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The inline assignment keeps the adapter instance that onNext later notifies.
        recyclerView.setAdapter(mInsuranceOrderAdapter = new InsuranceOrderAdapter());
        mXRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                super.onRefresh(isPullDown);
                // Restarting at page 1 makes the reply replace the list instead of appending to
                // it.
                mPageNum = 1;
                getInsuranceOrder();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                super.onLoadMore(isSilence);
                // No page change here: mPageNum already points at the next page because onNext
                // advanced it after the last accepted page.
                getInsuranceOrder();
            }
        });
    }

    /**
     * Enables pull-up loading without auto-loading, uses the custom header and footer, and lets a
     * pull-up start again after a load has completed.
     */
    private void initRefreshView() {
        mXRefreshView.setMoveForHorizontal(true);
        mXRefreshView.setPullLoadEnable(true);
        mXRefreshView.setAutoLoadMore(false);
        mXRefreshView.setCustomHeaderView(new CustomHeader(getContext(), 1000));
        mXRefreshView.setCustomFooterView(new CustomFooterView(getContext()));
        mXRefreshView.enableReleaseToLoadMore(true);
        mXRefreshView.enableRecyclerViewPullUp(true);
        mXRefreshView.enablePullUpWhenLoadCompleted(true);
    }

    public void setStatus(String status) {
        mStatus = status;
    }

    public void getInsuranceOrder() {
        // Captured when the request is sent, so onNext can compare it with mPageNum when the reply
        // arrives.
        final int requestedPage = mPageNum;
        Map<String, Object> map = new HashMap<>();
        // Ten orders per page.
        map.put("count", 10);
        map.put("page", mPageNum);
        map.put("status", mStatus);

        // The request runs on the IO scheduler and the callbacks run on the main thread, so the
        // refresh view and adapter are only touched there.
        ApiManager.getApiService().v2_insuranceOrderList(UserManager.getHeadAccessToken(), map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<InsuranceOrderRep>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Both indicators are stopped because either gesture may have started this
                        // request. mPageNum is unchanged, so the next load asks for the same page
                        // again.
                        mXRefreshView.stopRefresh();
                        mXRefreshView.stopLoadMore();
                    }

                    @Override
                    public void onNext(InsuranceOrderRep insuranceOrderRep) {
                        // Stopped before any early return, so no indicator keeps spinning.
                        mXRefreshView.stopRefresh();
                        mXRefreshView.stopLoadMore();

                        // A response for a page other than the current one is stale and ignored.
                        if (requestedPage != mPageNum) {
                            // Example: if a refresh resets mPageNum to 1 while a page-3 request is
                            // in flight, that reply carries requestedPage 3, does not match 1, and
                            // is dropped.
                            return;
                        }

                        // Any errCode other than "0" shows the server message and leaves both the
                        // list and the page counter unchanged.
                        if (!insuranceOrderRep.errCode.equals("0")) {
                            PromptUtils.showToast(insuranceOrderRep.errMsg);
                            return;
                        }

                        // Appending relies on mInsuranceOrderRep already holding page 1, which is
                        // set when the first accepted reply arrives.
                        if (mPageNum == 1) {
                            mInsuranceOrderRep = insuranceOrderRep;
                        } else {
                            mInsuranceOrderRep.data.items.addAll(insuranceOrderRep.data.items);
                        }
                        // A full refresh, because the list was either replaced or extended.
                        mInsuranceOrderAdapter.notifyDataSetChanged();

                        // Advanced only for an accepted page; for example, after page 1 is
                        // accepted the next load-more asks for page 2.
                        mPageNum ++ ;
                    }
                });
    }

    /**
     * Cancels the order on the server and, on success, reloads the list from page 1 so the row
     * shows its new status.
     */
    private void insuranceOrderCancel(String orderId, final int position) {
        ApiManager.getApiService().v2_insuranceOrderCancel(UserManager.getHeadAccessToken(), orderId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseRep>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On a network failure the list is left unchanged and the user is told to
                        // retry.
                        PromptUtils.showToast("取消订单失败，请重试");
                    }

                    @Override
                    public void onNext(BaseRep baseRep) {
                        // A non-"0" errCode shows the server message and skips the reload.
                        if (!baseRep.errCode.equals("0")) {
                            PromptUtils.showToast(baseRep.errMsg);
                            return;
                        }


                        // The page is reset so the reload replaces the whole list.
                        mPageNum = 1;
                        getInsuranceOrder();
                    }
                });
    }

    /**
     * Reads rows directly from mInsuranceOrderRep.data.items, which holds every loaded page in
     * order.
     */
    class InsuranceOrderAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ChildViewHolder childViewHolder = new ChildViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.insurance_order_item, null));
            return childViewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ChildViewHolder childViewHolder = (ChildViewHolder) holder;

            // position indexes the accumulated list, so row 12 is the third item of page 2.
            final InsuranceOrderRep.InsuranceOrderItem insuranceOrderItem =
                    mInsuranceOrderRep.data.items.get(position);

            ImageUtils.loadImageView(getContext(), insuranceOrderItem.insurance_products_photo, childViewHolder.mImage);
            childViewHolder.mProductName.setText(insuranceOrderItem.insurance_products_name);
            // The amount is shown after a yuan sign.
            childViewHolder.mPrice.setText("¥" + insuranceOrderItem.amount_rel);
            childViewHolder.mCompany.setText(insuranceOrderItem.insurance_company);
            childViewHolder.mTag.setText(insuranceOrderItem.insurance_products_tag);


            // Status codes "1", "2", "3", "4" and "9" each set the label and the buttons. Only "1"
            // shows cancel and pay, only "3" shows the check-report button, and the check-code
            // button is hidden for all five.
            if (insuranceOrderItem.status.equals("1")) {
                childViewHolder.mStatus.setText("待付款");
                childViewHolder.mCheckReport.setVisibility(View.GONE);
                childViewHolder.mCancelOrder.setVisibility(View.VISIBLE);
                childViewHolder.mGoPay.setVisibility(View.VISIBLE);
                childViewHolder.mCheckCode.setVisibility(View.GONE);
            } else if (insuranceOrderItem.status.equals("2")) {
                childViewHolder.mStatus.setText("已付款");
                childViewHolder.mCheckReport.setVisibility(View.GONE);
                childViewHolder.mCancelOrder.setVisibility(View.GONE);
                childViewHolder.mGoPay.setVisibility(View.GONE);
                childViewHolder.mCheckCode.setVisibility(View.GONE);
            } else if (insuranceOrderItem.status.equals("3")) {
                childViewHolder.mStatus.setText("已完成");
                childViewHolder.mCheckReport.setVisibility(View.VISIBLE);
                childViewHolder.mCancelOrder.setVisibility(View.GONE);
                childViewHolder.mGoPay.setVisibility(View.GONE);
                childViewHolder.mCheckCode.setVisibility(View.GONE);
            } else if (insuranceOrderItem.status.equals("4")) {
                childViewHolder.mStatus.setText("已取消");
                childViewHolder.mCheckReport.setVisibility(View.GONE);
                childViewHolder.mCancelOrder.setVisibility(View.GONE);
                childViewHolder.mGoPay.setVisibility(View.GONE);
                childViewHolder.mCheckCode.setVisibility(View.GONE);
            } else if (insuranceOrderItem.status.equals("9")) {
                childViewHolder.mStatus.setText("已关闭");
                childViewHolder.mCheckReport.setVisibility(View.GONE);
                childViewHolder.mCancelOrder.setVisibility(View.GONE);
                childViewHolder.mGoPay.setVisibility(View.GONE);
                childViewHolder.mCheckCode.setVisibility(View.GONE);
            }


            // Tapping the row opens order detail for this order id with a slide-in animation. The
            // cast requires the view's context to be an Activity.
            childViewHolder.mItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getContext().startActivity(
                            new Intent(getContext(), InsuranceOrderDetailActivity.class)
                                    .putExtra("order_id", insuranceOrderItem.id));

                    ((Activity) getContext()).overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                }
            });

            childViewHolder.mCancelOrder.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancels using the id of the item bound to this row.
                    insuranceOrderCancel(insuranceOrderItem.id, position);
                }
            });

            childViewHolder.mGoPay.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The payment screen receives the order id, order number and amount.
                    getContext().startActivity(
                            new Intent(getContext(), OrderPayActivity.class)
                                    .putExtra("order_id", insuranceOrderItem.id)
                                    .putExtra("order_num", insuranceOrderItem.order_number)
                                    .putExtra("amount_rel", insuranceOrderItem.amount_rel));

                }
            });

            childViewHolder.mCheckCode.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only shows a toast.
                    PromptUtils.showToast("送检条码");
                }
            });

            childViewHolder.mCheckReport.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the policy detail for this order, with the same Activity-context
                    // requirement as the row tap.
                    getContext().startActivity(
                            new Intent(getContext(), PolicyDetailActivity.class)
                                    .putExtra("order_id", insuranceOrderItem.id)
                    );

                    ((Activity) getContext()).overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Returns 0 until the first accepted page sets mInsuranceOrderRep.
            return mInsuranceOrderRep == null ? 0 : mInsuranceOrderRep.data.items.size();
        }

        /**
         * Holds the row's views so that binding does not repeat the findViewById lookups.
         */
        class ChildViewHolder extends RecyclerView.ViewHolder {

            LinearLayout mItem;
            private ImageView mImage;
            private TextView mProductName;
            private TextView mStatus;
            private TextView mPrice;
            private TextView mCompany;
            private TextView mTag;
            private TextView mCancelOrder;
            private TextView mGoPay;
            private TextView mCheckCode;
            private TextView mCheckReport;

            public ChildViewHolder(View itemView) {
                super(itemView);

                mItem = (LinearLayout) itemView.findViewById(R.id.item);

                mImage = (ImageView) itemView.findViewById(R.id.image);
                mProductName = (TextView) itemView.findViewById(R.id.product_name);
                mStatus = (TextView) itemView.findViewById(R.id.status);
                mPrice = (TextView) itemView.findViewById(R.id.price);
                mCompany = (TextView) itemView.findViewById(R.id.company);
                mTag = (TextView) itemView.findViewById(R.id.tag);
                mCancelOrder = (TextView) itemView.findViewById(R.id.cancel_order);
                mGoPay = (TextView) itemView.findViewById(R.id.go_pay);
                mCheckCode = (TextView) itemView.findViewById(R.id.check_code);
                mCheckReport = (TextView) itemView.findViewById(R.id.check_report);
            }
        }
    }

}
