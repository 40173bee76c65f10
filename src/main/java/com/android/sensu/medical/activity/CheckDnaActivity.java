/*
 * Shows a paged list of DNA test products from the API, optionally filtered by a keyword passed in
 * the launching intent. getDna requests one page of ten items at the current mPage. A successful
 * response either replaces the held DnaRep (page 1) or appends its items to it; the adapter then
 * redraws from that shared DnaRep and mPage advances. Pull-down refresh resets mPage to 1 before
 * fetching, while load-more fetches whatever page mPage points at. Tapping a row opens the detail
 * screen with that item's id.
 */
package com.android.sensu.medical.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sensu.medical.R;
import com.android.sensu.medical.image.ImageUtils;
import com.android.sensu.medical.response.DnaRep;
import com.android.sensu.medical.utils.client.ApiManager;
import com.android.sensu.medical.utils.client.ApiSubscriber;
import com.android.sensu.medical.utils.client.RxTransformer;
import com.andview.refreshview.XRefreshView;

import java.util.HashMap;
import java.util.Map;

public class CheckDnaActivity extends BaseActivity {

    /**
     * Next page to request. It starts at 1 and advances only after a successful response, so a
     * failed load asks for the same page again next time.
     */
    private int mPage = 1;
    /**
     * Results accumulated across pages. It is null until the first response arrives, and the
     * adapter treats that as an empty list.
     */
    private DnaRep mDnaRep;
    private CheckDnaAdapter mCheckDnaAdapter;
    private String mKeyword = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_dna);
        if (null != mTitleView) {
            mTitleView.setTitle("基因检测");
        }
        // May be null when the extra is absent; getDna sends an empty keyword in that case.
        mKeyword = getIntent().getStringExtra("key_words");

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.check_dna_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mCheckDnaAdapter = new CheckDnaAdapter();
        recyclerView.setAdapter(mCheckDnaAdapter);

        mXRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                // Setting the page back to 1 makes the next success replace the whole list instead
                // of appending to it.
                mPage = 1;
                getDna();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                getDna();
            }
        });

        getDna();
    }

    private void getDna() {
        Map<String, Object> map = new HashMap<>();
        map.put("count", 10);
        map.put("page", mPage);
        map.put("keyword", null == mKeyword ? "" : mKeyword);

        ApiManager.getApiService().v2_getDna(map)
                .compose(new RxTransformer<DnaRep>())
                .subscribe(new ApiSubscriber<DnaRep>() {
                    @Override
                    public void onSuccess(DnaRep dnaRep) {
                        // Both indicators are stopped whichever gesture started the request,
                        // because the callback cannot tell which one did.
                        mXRefreshView.stopRefresh();
                        mXRefreshView.stopLoadMore();
                        // Example: after pages 1 and 2 succeed, the list holds up to 20 items and
                        // mPage is 3. A pull-down then sets mPage to 1, and the next success
                        // discards those items.
                        if (mPage == 1) {
                            mDnaRep = dnaRep;
                        } else {
                            mDnaRep.data.items.addAll(dnaRep.data.items);
                        }
                        mCheckDnaAdapter.notifyDataSetChanged();
                        mPage++;
                    }

                    @Override
                    public void onFailed(Throwable throwable) {
                        mXRefreshView.stopRefresh();
                        mXRefreshView.stopLoadMore();
                    }
                });
    }

    /**
     * Reads rows straight from mDnaRep and keeps no copy, so it must be notified after every
     * change to that list.
     */
    class CheckDnaAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ChildViewHolder(LayoutInflater.from(CheckDnaActivity.this).inflate(R.layout.check_dna_item, null));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ChildViewHolder childViewHolder = (ChildViewHolder) holder;
            // The position indexes into the list accumulated over all loaded pages, not into a
            // single page.
            DnaRep.DnaItem dnaItem = mDnaRep.data.items.get(position);

            childViewHolder.mName.setText(dnaItem.name);
            childViewHolder.mCost.setText("¥" + dnaItem.cost);
            ImageUtils.loadImageView(CheckDnaActivity.this, dnaItem.photo, childViewHolder.mPhoto);
            // A fresh listener is set on every bind, so a recycled row opens the item it currently
            // shows rather than an earlier one.
            childViewHolder.mItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(CheckDnaActivity.this, CheckDnaDetailActivity.class).putExtra("id", dnaItem.id));
                    overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                }
            });
        }

        @Override
        public int getItemCount() {
            return null == mDnaRep ? 0 : mDnaRep.data.items.size();
        }

        class ChildViewHolder extends RecyclerView.ViewHolder {

            LinearLayout mItem;
            TextView mName, mCost;
            ImageView mPhoto;

            public ChildViewHolder(View itemView) {
                super(itemView);
                mItem = (LinearLayout) itemView.findViewById(R.id.item);
                mName = (TextView) itemView.findViewById(R.id.name);
                mCost = (TextView) itemView.findViewById(R.id.cost);
                mPhoto = (ImageView) itemView.findViewById(R.id.photo);
            }
        }
    }
}
