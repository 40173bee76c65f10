/*
 * Shows the photos attached to one order, given by the "order_id" extra, in a five-column grid,
 * and lets the user open, delete or add them. The list is fetched in onResume, so it loads on
 * first display and again after returning from AddPassportActivity. getPassport stores the reply
 * in mPassportRep, which PassportAdapter reads for both the count and each cell. delPassport
 * removes an entry from that same list only after the server confirms. Failed requests are ignored
 * and leave the current grid as it is.
 */
package com.android.sensu.medical.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.sensu.medical.R;
import com.android.sensu.medical.image.ImageUtils;
import com.android.sensu.medical.manager.UserManager;
import com.android.sensu.medical.response.BaseRep;
import com.android.sensu.medical.response.PassportRep;
import com.android.sensu.medical.utils.client.ApiManager;
import com.android.sensu.medical.utils.client.ApiSubscriber;
import com.android.sensu.medical.utils.client.ApiTransformer;
import com.android.sensu.medical.widget.GridSpacingItemDecoration;

import java.util.HashMap;
import java.util.Map;

public class PassportActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Order whose photos are listed; it is sent with the fetch and delete calls and passed on to
     * AddPassportActivity.
     */
    private String mOrderId;

    private PassportAdapter mPassportAdapter;
    /**
     * Last successful reply; it stays null until the first fetch succeeds, which keeps the grid
     * empty.
     */
    private PassportRep mPassportRep;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passport);
        if (mTitleView != null) {
            mTitleView.setTitle("护照首页");
        }
        mOrderId = getIntent().getStringExtra("order_id");
        initViews();
    }

    private void initViews() {
        findViewById(R.id.add_passport).setOnClickListener(this);
        RecyclerView mRecycler = (RecyclerView) findViewById(R.id.recycler);
        mRecycler.setLayoutManager(new GridLayoutManager(this, 5));
        mRecycler.addItemDecoration(new GridSpacingItemDecoration(5, 10, false));
        mRecycler.setAdapter(mPassportAdapter = new PassportAdapter());
    }

    @Override
    protected void onResume() {
        super.onResume();
        getPassport();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_passport:
                // Opens the add screen for the same order; a new photo shows up here because
                // onResume fetches again when this screen comes back.
                startActivity(new Intent(this, AddPassportActivity.class).putExtra("order_id", mOrderId));
                overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                break;
        }
    }

    class PassportAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Reuses the order item layout, which carries both a picture and a delete icon.
            return new ChildViewHolder(LayoutInflater.from(PassportActivity.this).inflate(R.layout.order_physical_item, null));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ChildViewHolder childViewHolder = (ChildViewHolder) holder;
            // The layout's delete icon is made visible for every cell on this screen.
            childViewHolder.mDelete.setVisibility(View.VISIBLE);
            ImageUtils.loadImageView(PassportActivity.this, mPassportRep.data.get(position).img, childViewHolder.mPic);
            childViewHolder.mPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PassportActivity.this, ImageShowActivity.class);
                    // Passes the image address to ImageShowActivity for a full view of the photo.
                    intent.putExtra("photo_url", mPassportRep.data.get(position).img);
                    startActivity(intent);
                }
            });
            childViewHolder.mDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    delPassport(mPassportRep.data.get(position));
                }
            });
        }

        @Override
        public int getItemCount() {
            // Returns zero until a reply arrives, so no cell is bound while mPassportRep is null.
            return mPassportRep == null ? 0 : mPassportRep.data.size();
        }

        class ChildViewHolder extends RecyclerView.ViewHolder {
            ImageView mPic;
            ImageView mDelete;

            public ChildViewHolder(View itemView) {
                super(itemView);
                mPic = (ImageView) itemView.findViewById(R.id.pic);
                mDelete = (ImageView) itemView.findViewById(R.id.delete);
            }
        }
    }

    private void getPassport() {
        ApiManager.getApiService().getOrderPassport(UserManager.getHeadAccessToken(), mOrderId)
                .compose(ApiTransformer.<PassportRep>create())
                .subscribe(new ApiSubscriber<PassportRep>() {
                    @Override
                    public void onSuccess(PassportRep passportRep) {
                        // Replaces the whole list, so the adapter is redrawn in full rather than
                        // item by item.
                        mPassportRep = passportRep;
                        mPassportAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailed(Throwable exception) {

                    }
                });
    }

    private void delPassport(final PassportRep.PassportImg passportImg) {
        // Request body: the photo's id plus the order it belongs to.
        Map map = new HashMap();
        map.put("id", passportImg.id);
        map.put("order_id", mOrderId);
        ApiManager.getApiService().delPassport(UserManager.getHeadAccessToken(), map)
                .compose(ApiTransformer.<BaseRep>create())
                .subscribe(new ApiSubscriber<BaseRep>() {
                    @Override
                    public void onSuccess(BaseRep baseRep) {
                        // Removes the same object that was bound, so the local list matches the
                        // server without a second fetch.
                        mPassportRep.data.remove(passportImg);
                        mPassportAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailed(Throwable exception) {

                    }
                });
    }
}
