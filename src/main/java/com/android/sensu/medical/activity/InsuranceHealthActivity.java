/*
 * Lists health insurance products page by page, filtered by the "key_words" extra, and opens the
 * detail screen for a tapped item. getInsurance asks for 10 items of page mPage. Page 1 replaces
 * the held response, later pages are appended to it, and mPage then advances. Pull-to-refresh
 * resets mPage to 1, while load-more asks for the next page. The refresh view stops spinning when
 * the request completes or fails.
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
import com.android.sensu.medical.response.InsuranceRep;
import com.android.sensu.medical.utils.client.ApiManager;
import com.andview.refreshview.XRefreshView;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class InsuranceHealthActivity extends BaseActivity {

    private InsuranceAdapter mInsuranceAdapter;
    private InsuranceRep mInsuranceRep;
    /**
     * A null intent extra is sent as an empty keyword.
     */
    private String mKeyword = "";
    /**
     * Next page to request, counted from 1. It advances only after a response with errCode "0".
     */
    private int mPage = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance_health);
        // The title is set only when a title view exists.
        if (mTitleView != null){
            mTitleView.setTitle("健康保险");
        }
        mKeyword = getIntent().getStringExtra("key_words");
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mInsuranceAdapter = new InsuranceAdapter());
        mXRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                super.onRefresh(isPullDown);
                // Resetting before the fetch makes the response replace the list instead of
                // appending to it.
                mPage = 1;
                getInsurance();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                super.onLoadMore(isSilence);
                getInsurance();
            }
        });
        getInsurance();
    }

    public void getInsurance(){
        Map<String, Object> params = new HashMap<>();
        params.put("count", 10);
        params.put("page", mPage);
        params.put("keyword", mKeyword == null ? "" : mKeyword);
        ApiManager.getApiService().v2_getInsurance(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<InsuranceRep>() {
            @Override
            public void onCompleted() {
                mXRefreshView.stopRefresh();
                mXRefreshView.stopLoadMore();
            }

            @Override
            public void onError(Throwable e) {
                mXRefreshView.stopRefresh();
                mXRefreshView.stopLoadMore();
            }

            @Override
            public void onNext(InsuranceRep insuranceRep) {
                // A non-"0" errCode changes nothing and does not advance mPage, so the next load
                // asks for the same page again.
                if(!insuranceRep.errCode.equals("0")){
                    return;
                }
                // For example, after pages 1 and 2 mPage is 3; pulling down sets it back to 1, so
                // the list is replaced and mPage becomes 2.
                if (mPage == 1) {
                    mInsuranceRep = insuranceRep;
                }else{
                    mInsuranceRep.data.items.addAll(insuranceRep.data.items);
                }
                mInsuranceAdapter.notifyDataSetChanged();
                mPage = mPage + 1;
            }
        });
    }

    class InsuranceAdapter extends RecyclerView.Adapter{

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ChildViewHolder(LayoutInflater.from(InsuranceHealthActivity.this).inflate(R.layout.insurance_health_child_item, null));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ChildViewHolder childViewHolder = (ChildViewHolder)holder;
            // Binding reads mInsuranceRep directly, so rows follow it after each
            // notifyDataSetChanged.
            final InsuranceRep.InsuranceItem item = mInsuranceRep.data.items.get(position);
            childViewHolder.mTitle.setText(item.name);
            // Comma-separated tags are joined with "|" on one line.
            childViewHolder.mDesc.setText(item.tag.replace(",", "|"));
            childViewHolder.mCompany.setText(item.company);
            childViewHolder.mCost.setText("¥"+item.cost+"起");
            ImageUtils.loadImageView(InsuranceHealthActivity.this, item.photo, childViewHolder.mPhoto);
            childViewHolder.mItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(InsuranceHealthActivity.this, InsuranceDetailActivity.class).putExtra("id", item.id));
                    overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Stays 0 until the first page loads successfully.
            return mInsuranceRep == null ? 0 : mInsuranceRep.data.items.size();
        }
    }

    class ChildViewHolder extends RecyclerView.ViewHolder{
        LinearLayout mItem;
        TextView mTitle;
        TextView mDesc;
        TextView mCompany;
        TextView mCost;
        ImageView mPhoto;

        public ChildViewHolder(View itemView) {
            super(itemView);
            mItem = (LinearLayout) itemView.findViewById(R.id.item);
            mTitle = (TextView) itemView.findViewById(R.id.title);
            mDesc = (TextView) itemView.findViewById(R.id.desc);
            mCompany = (TextView) itemView.findViewById(R.id.company);
            mCost = (TextView) itemView.findViewById(R.id.cost);
            mPhoto = (ImageView) itemView.findViewById(R.id.photo);
        }
    }
}
