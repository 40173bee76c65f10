/*
 * Lists the user's gene-test orders of one status as a paged, pull-to-refresh list, with per-order
 * actions chosen by status. setStatus fixes the filter. getDnaOrder then loads pages with mPageNum
 * as the cursor, replacing the held response on page one and appending items on later pages. Each
 * request captures a generation counter and its page, so replies that no longer match the current
 * cursor are dropped. The inner adapter reads mOrderDnaListRep directly. Its buttons open the
 * detail, payment or code screens, or cancel an order, which reloads from page one.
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
import com.android.sensu.medical.activity.CheckCodeActivity;
import com.android.sensu.medical.activity.DnaOrderDetailActivity;
import com.android.sensu.medical.activity.OrderPayActivity;
import com.android.sensu.medical.headerfooter.CustomFooterView;
import com.android.sensu.medical.headerfooter.CustomHeader;
import com.android.sensu.medical.image.ImageUtils;
import com.android.sensu.medical.manager.UserManager;
import com.android.sensu.medical.response.BaseRep;
import com.android.sensu.medical.response.OrderDnaListRep;
import com.android.sensu.medical.utils.PromptUtils;
import com.android.sensu.medical.utils.client.ApiManager;
import com.andview.refreshview.XRefreshView;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DnaOrderView extends LinearLayout{

    /**
     * Page the next request asks for; 1 means a fresh load that replaces the list.
     */
    private int mPageNum = 1;
    private DnaOrderAdapter mDnaOrderAdapter;
    private XRefreshView mXRefreshView;
    /**
     * Merged result of all accepted pages. It is null until the first page arrives, which
     * getItemCount treats as empty.
     */
    private OrderDnaListRep mOrderDnaListRep;
    /**
     * Sent as the status parameter of every list request; set through setStatus.
     */
    private String mStatus;
    // Bumped on every page-1 request so that replies to earlier requests can be told apart.
    private int mRequestGen;

    public DnaOrderView(Context context) {
        super(context);
    }

    public DnaOrderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DnaOrderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mXRefreshView = (XRefreshView) findViewById(R.id.refresh_view);
        // The refresh view is assigned just above, because initRefreshView dereferences it.
        initRefreshView();
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.dna_order_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter is attached before any data exists, relying on getItemCount's null check.
        recyclerView.setAdapter(mDnaOrderAdapter = new DnaOrderAdapter());
        mXRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                super.onRefresh(isPullDown);
                // Resetting to page 1 makes getDnaOrder start a new generation, so a load-more
                // reply still in flight is discarded.
                mPageNum = 1;
                getDnaOrder();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                super.onLoadMore(isSilence);
                getDnaOrder();
            }
        });
    }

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

    /**
     * Only stores the filter; the caller must call getDnaOrder afterwards for it to take effect.
     */
    public void setStatus(String status){
        this.mStatus = status;
    }

    public void getDnaOrder(){
        // Load-more requests share the generation of the page-1 request before them. Only a later
        // page-1 request, or a change of cursor, invalidates them.
        if (mPageNum == 1){
            mRequestGen++;
        }
        // These are the snapshots checked in onNext. For example, a refresh issued while a page-2
        // request is pending sets mPageNum to 1 and moves the generation from 3 to 4. The late
        // page-2 reply (gen 3, page 2) then fails the check and is ignored.
        final int requestGen = mRequestGen;
        final int requestPage = mPageNum;
        Map<String, Object> map = new HashMap<>();
        map.put("count", 10);
        map.put("page", mPageNum);
        map.put("status", mStatus);
        ApiManager.getApiService()
                .v2_dnaOrderList(UserManager.getHeadAccessToken(), map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<OrderDnaListRep>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        mXRefreshView.stopRefresh();
                        mXRefreshView.stopLoadMore();
                    }

                    @Override
                    public void onNext(OrderDnaListRep rep) {
                        // The indicators are stopped before the staleness check, so even a dropped
                        // reply ends the spinner.
                        mXRefreshView.stopRefresh();
                        mXRefreshView.stopLoadMore();
                        // The page check also resolves overlapping load-mores. Two page-2 requests
                        // in one generation both carry page 2; the first accepted reply moves the
                        // cursor to 3, and the second is dropped.
                        if (requestGen != mRequestGen || requestPage != mPageNum){
                            return;
                        }
                        if (!rep.errCode.equals("0")){
                            // A server-reported error shows the server's message and leaves the
                            // list and cursor unchanged, so the same page is retried next time.
                            PromptUtils.showToast(rep.errMsg);
                        } else {
                            if (mPageNum == 1){
                                mOrderDnaListRep = rep;
                            } else {
                                // Later pages append into the page-1 response object. That object
                                // is already set, because the cursor only rises above 1 after a
                                // page-1 reply has been accepted.
                                mOrderDnaListRep.data.items.addAll(rep.data.items);
                            }
                            // The whole list is redrawn because this branch either replaces or
                            // appends items.
                            mDnaOrderAdapter.notifyDataSetChanged();
                            mPageNum++;
                        }
                    }
                });
    }

    /**
     * Cancels one order. On success the list is fetched again from page 1 rather than updated at
     * position. Network errors show a toast.
     */
    private void dnaOrderCancel(String id, final int position){
        ApiManager.getApiService()
                .v2_dnaOrderCancel(UserManager.getHeadAccessToken(), id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseRep>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        PromptUtils.showToast("取消订单失败，请重试");
                    }

                    @Override
                    public void onNext(BaseRep rep) {
                        if (!rep.errCode.equals("0")){
                            PromptUtils.showToast(rep.errMsg);
                        } else {
                            // The reload takes the same page-1 path as a pull-down: it replaces
                            // the list and starts a new request generation.
                            mPageNum = 1;
                            getDnaOrder();
                        }
                    }
                });
    }

    /**
     * Reads rows straight from the outer view's mOrderDnaListRep, so it must be notified after any
     * change to that object.
     */
    class DnaOrderAdapter extends RecyclerView.Adapter{

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every row uses the same layout; there is a single view type.
            return new ChildViewHolder(LayoutInflater.from(getContext())
                    .inflate(R.layout.dna_order_item, null));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ChildViewHolder childViewHolder = (ChildViewHolder) holder;
            final OrderDnaListRep.OrderDnaItem orderDnaItem = mOrderDnaListRep.data.items.get(position);
            ImageUtils.loadImageView(getContext(), orderDnaItem.gene_photo, childViewHolder.mImage);
            childViewHolder.mProductName.setText(orderDnaItem.gene_name);
            childViewHolder.mPrice.setText("¥" + orderDnaItem.amount_rel);
            childViewHolder.mNum.setText("×" + orderDnaItem.count);
            // Status codes decide the row's label and buttons. "1" shows cancel and pay, "2" shows
            // the check-code button, "3" shows the report button, and "4" and "9" show none. Any
            // other code keeps whatever the recycled holder last displayed.
            if (orderDnaItem.status.equals("1")){
                childViewHolder.mStatus.setText("待付款");
                childViewHolder.mCheckReport.setVisibility(GONE);
                childViewHolder.mCancelOrder.setVisibility(VISIBLE);
                childViewHolder.mGoPay.setVisibility(VISIBLE);
                childViewHolder.mCheckCode.setVisibility(GONE);
            } else if (orderDnaItem.status.equals("2")) {
                childViewHolder.mStatus.setText("已付款");
                childViewHolder.mCheckReport.setVisibility(GONE);
                childViewHolder.mCancelOrder.setVisibility(GONE);
                childViewHolder.mGoPay.setVisibility(GONE);
                childViewHolder.mCheckCode.setVisibility(VISIBLE);
            } else if (orderDnaItem.status.equals("3")){
                childViewHolder.mStatus.setText("已完成");
                childViewHolder.mCheckReport.setVisibility(VISIBLE);
                childViewHolder.mCancelOrder.setVisibility(GONE);
                childViewHolder.mGoPay.setVisibility(GONE);
                childViewHolder.mCheckCode.setVisibility(GONE);
            } else if (orderDnaItem.status.equals("4")){
                childViewHolder.mStatus.setText("已取消");
                childViewHolder.mCheckReport.setVisibility(GONE);
                childViewHolder.mCancelOrder.setVisibility(GONE);
                childViewHolder.mGoPay.setVisibility(GONE);
                childViewHolder.mCheckCode.setVisibility(GONE);
            } else if (orderDnaItem.status.equals("9")){
                childViewHolder.mStatus.setText("已关闭");
                childViewHolder.mCheckReport.setVisibility(GONE);
                childViewHolder.mCancelOrder.setVisibility(GONE);
                childViewHolder.mGoPay.setVisibility(GONE);
                childViewHolder.mCheckCode.setVisibility(GONE);
            }

            // Listeners are set again on every bind so they capture the item now bound, not one a
            // recycled holder showed earlier.
            childViewHolder.mItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getContext().startActivity(new Intent(getContext(), DnaOrderDetailActivity.class)
                    .putExtra("order_id", orderDnaItem.id));
                    ((Activity)getContext()).overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                }
            });

            childViewHolder.mCancelOrder.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dnaOrderCancel(orderDnaItem.id, position);
                }
            });

            childViewHolder.mGoPay.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The payment screen receives the id, order number and amount, and it opens
                    // with the default transition rather than the slide-in.
                    getContext().startActivity(new Intent(getContext(), OrderPayActivity.class)
                    .putExtra("order_id", orderDnaItem.id)
                    .putExtra("order_num", orderDnaItem.order_number)
                    .putExtra("amount_rel", orderDnaItem.amount_rel));
                }
            });

            childViewHolder.mCheckCode.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getContext().startActivity(new Intent(getContext(), CheckCodeActivity.class)
                    .putExtra("order_id", orderDnaItem.id));
                    ((Activity)getContext()).overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                }
            });

            childViewHolder.mCheckReport.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PromptUtils.showToast("查看报告");
                }
            });

        }

        @Override
        public int getItemCount() {
            // Zero items until the first page is accepted, so the list can be attached before any
            // data arrives.
            return mOrderDnaListRep == null ? 0 : mOrderDnaListRep.data.items.size();
        }

        class ChildViewHolder extends RecyclerView.ViewHolder{

            private TextView mStatus;
            private ImageView mImage;
            private TextView mProductName;
            private TextView mPrice;
            private TextView mNum;
            private TextView mCancelOrder;
            private TextView mGoPay;
            private TextView mCheckCode;
            private TextView mCheckReport;
            LinearLayout mItem;

            /**
             * Views are looked up once per holder and reused on every bind.
             */
            public ChildViewHolder(View itemView) {
                super(itemView);
                mItem = (LinearLayout) itemView.findViewById(R.id.item);
                mImage = (ImageView) itemView.findViewById(R.id.image);
                mProductName = (TextView) itemView.findViewById(R.id.product_name);
                mStatus = (TextView) itemView.findViewById(R.id.status);
                mPrice = (TextView) itemView.findViewById(R.id.price);
                mNum = (TextView) itemView.findViewById(R.id.product_num);
                mCancelOrder = (TextView) itemView.findViewById(R.id.cancel_order);
                mGoPay = (TextView) itemView.findViewById(R.id.go_pay);
                mCheckCode = (TextView) itemView.findViewById(R.id.check_code);
                mCheckReport = (TextView) itemView.findViewById(R.id.check_report);
            }
        }
    }
}
