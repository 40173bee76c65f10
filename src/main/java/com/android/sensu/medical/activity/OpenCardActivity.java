/*
 * Shows the user's card-opening transaction records in a paged list with pull-to-refresh and
 * load-more. getOpenCard fetches ten records for page mPageNum. The first page replaces
 * mVipOpenRep and later pages append their items to it, after which the page counter advances. The
 * inner adapter reads rows straight from mVipOpenRep, so the fetch and the adapter share that one
 * field. The refresh view is stopped whether the request succeeds or fails.
 */
package com.android.sensu.medical.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.sensu.medical.R;
import com.android.sensu.medical.manager.UserManager;
import com.android.sensu.medical.response.VipOpenRep;
import com.android.sensu.medical.utils.DateFormatUtils;
import com.android.sensu.medical.utils.client.ApiManager;
import com.android.sensu.medical.utils.client.ApiSubscriber;
import com.android.sensu.medical.utils.client.RxTransformer;
import com.andview.refreshview.XRefreshView;

import java.util.HashMap;
import java.util.Map;

public class OpenCardActivity extends BaseActivity {

    /**
     * Next page to request, starting at 1. It advances only after a successful reply, so a failed
     * load-more retries the same page.
     */
    private int mPageNum = 1;
    /**
     * Null until the first reply arrives; after that it holds every record loaded so far.
     */
    private VipOpenRep mVipOpenRep;
    private OpenCardAdapter mOpenCardAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_card);

        if (mTitleView != null)
            mTitleView.setTitle("开卡交易记录");

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mOpenCardAdapter = new OpenCardAdapter());

        mXRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                super.onRefresh(isPullDown);

                // Resetting to 1 makes the next reply replace the list instead of appending to it.
                mPageNum = 1;
                getOpenCard();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                super.onLoadMore(isSilence);

                // Load-more keeps mPageNum, which already points one past the last page received.
                getOpenCard();
            }
        });

        getOpenCard();
    }

    private void getOpenCard() {

        Map<String, Object> params = new HashMap<>();
        params.put("count", 10);
        params.put("page", mPageNum);

        ApiManager.getApiService().vipOpen(UserManager.getHeadAccessToken(), params)
                .compose(new RxTransformer<VipOpenRep>())
                .subscribe(new ApiSubscriber<VipOpenRep>() {
                    @Override
                    public void onSuccess(VipOpenRep vipOpenRep) {

                        // Example: after pages 1 and 2 (20 items) mPageNum is 3. A refresh sets it
                        // to 1, the reply replaces the 20 items with the new first page, and the
                        // counter becomes 2.
                        if (mPageNum == 1)
                            mVipOpenRep = vipOpenRep;
                        else
                            mVipOpenRep.data.items.addAll(vipOpenRep.data.items);

                        mOpenCardAdapter.notifyDataSetChanged();
                        mPageNum++;

                        // Both are stopped because this one handler serves refresh and load-more
                        // alike.
                        mXRefreshView.stopLoadMore();
                        mXRefreshView.stopRefresh();
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        mXRefreshView.stopLoadMore();
                        mXRefreshView.stopRefresh();
                    }
                });
    }

    class OpenCardAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ChildViewHolder(LayoutInflater.from(OpenCardActivity.this)
                    .inflate(R.layout.item_open_card, null));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            ChildViewHolder childViewHolder = (ChildViewHolder) holder;
            // Positions index into the accumulated list, so a position counts across all pages
            // loaded so far.
            VipOpenRep.VipOpenItem item = mVipOpenRep.data.items.get(position);

            childViewHolder.mName.setText(item.name);
            childViewHolder.mAmount.setText("¥" + item.amount);
            childViewHolder.mTime.setText(DateFormatUtils.getDateToSimpleString("yyyy-MM-dd", item.created_at));
            childViewHolder.mCount.setText("可咨询" + item.count + "次");
        }

        @Override
        public int getItemCount() {
            // Returns zero until the first reply, so the adapter can be attached before any data
            // exists.
            return mVipOpenRep == null ? 0 : mVipOpenRep.data.items.size();
        }

        class ChildViewHolder extends RecyclerView.ViewHolder {

            TextView mName, mAmount, mTime, mCount;

            public ChildViewHolder(View itemView) {
                super(itemView);

                mName = (TextView) itemView.findViewById(R.id.name);
                mAmount = (TextView) itemView.findViewById(R.id.amount);
                mTime = (TextView) itemView.findViewById(R.id.time);
                mCount = (TextView) itemView.findViewById(R.id.count);
            }
        }
    }
}
