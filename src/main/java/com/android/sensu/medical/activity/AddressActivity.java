/*
 * Shows the signed-in user's delivery addresses in a list and lets the user add, edit or delete
 * them, mark one as default, or pick one to return to the caller. onCreate registers with the
 * shared watcher, builds the RecyclerView and starts getAddress. That request's response fills
 * mAddressRep and refreshes the adapter, which reads its rows straight from that field. Row
 * buttons call setAddressDefault, which reloads the whole list on success, or delAddress, which
 * removes the row locally. A FRESH_ADDRESS notification triggers another reload, and onDestroy
 * unregisters the watcher so notifications stop after the screen is gone.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sensu.medical.R;
import com.android.sensu.medical.control.IssueKey;
import com.android.sensu.medical.control.WatchedImp;
import com.android.sensu.medical.control.Watcher;
import com.android.sensu.medical.manager.UserManager;
import com.android.sensu.medical.response.AddressRep;
import com.android.sensu.medical.response.BaseRep;
import com.android.sensu.medical.utils.NetworkUtils;
import com.android.sensu.medical.utils.client.ApiManager;
import com.android.sensu.medical.utils.client.ApiSubscriber;
import com.android.sensu.medical.utils.client.RxTransformer;

public class AddressActivity extends BaseActivity implements View.OnClickListener, Watcher {

    private AddressAdapter mAddressAdapter;
    private AddressRep mAddressRep;
    /**
     * Set from the "is_back" extra; when true, tapping a row returns that address to the caller as
     * the "data" result and closes the screen, otherwise row taps do nothing.
     */
    private boolean mIsBack;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        // Paired with the removal in onDestroy; without it the singleton would keep a reference to
        // a finished activity and keep calling notify on it.
        WatchedImp.getInstance().addWatcher(this);
        if (mTitleView != null)
            mTitleView.setTitle("收货地址");
        mIsBack = getIntent().getBooleanExtra("is_back", false);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.address_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is assigned before getAddress runs so its success callback always has an
        // adapter to notify; until that response arrives getItemCount reports 0 and the list is
        // empty.
        recyclerView.setAdapter(mAddressAdapter = new AddressAdapter());

        findViewById(R.id.add_address).setOnClickListener(this);
        getAddress();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_address:
                // Started without a result, so the list is reloaded only if a FRESH_ADDRESS
                // notification later arrives through notify.
                startActivity(new Intent(this, AddAddressActivity.class));
                overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                break;
        }
    }

    public class AddressAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ChildViewHolder(LayoutInflater.from(AddressActivity.this).inflate(R.layout.address_item, null));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ChildViewHolder childViewHolder = (ChildViewHolder) holder;
            // Held in a final local so each listener below captures this row's entry; because
            // holders are recycled, every bind replaces the listeners with ones for the new
            // position.
            final AddressRep.AddressData addressData = mAddressRep.data.get(position);
            childViewHolder.mName.setText(addressData.name);
            childViewHolder.mPhone.setText(addressData.phone);
            childViewHolder.mAddress.setText(addressData.province + " " + addressData.city +
                    " " + addressData.region + " " + addressData.address);
            // "2" marks the default address
            childViewHolder.mDefaultAddress.setSelected(addressData.is_default.equals("2"));
            // Only the id is sent; the selected state changes after the reloaded list comes back,
            // not at tap time.
            childViewHolder.mDefaultAddress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setAddressDefault(addressData.id);
                }
            });

            childViewHolder.mAddressDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    delAddress(addressData);
                }
            });

            childViewHolder.mAddressEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The whole entry goes to the editor as the "address_data" extra, which this
                    // putExtra call accepts only because AddressData is Parcelable or
                    // Serializable.
                    startActivity(new Intent(AddressActivity.this, AddAddressActivity.class)
                            .putExtra("address_data", addressData));
                    overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                }
            });

            childViewHolder.mItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mIsBack) {
                        setResult(RESULT_OK, new Intent().putExtra("data", addressData));
                        finish();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // The null guard covers the time before the first successful response and the case
            // where getAddress returned early for lack of network.
            return mAddressRep == null ? 0 : mAddressRep.data.size();
        }

        class ChildViewHolder extends RecyclerView.ViewHolder {
            LinearLayout mItem;
            TextView mName, mPhone, mAddress, mDefaultAddress, mAddressEdit, mAddressDel;

            public ChildViewHolder(View itemView) {
                super(itemView);
                mItem = (LinearLayout) itemView.findViewById(R.id.item);
                mName = (TextView) itemView.findViewById(R.id.name);
                mPhone = (TextView) itemView.findViewById(R.id.phone);
                mAddress = (TextView) itemView.findViewById(R.id.address);
                mDefaultAddress = (TextView) itemView.findViewById(R.id.default_address);
                mAddressEdit = (TextView) itemView.findViewById(R.id.address_edit);
                mAddressDel = (TextView) itemView.findViewById(R.id.address_delete);
            }
        }
    }

    private void getAddress() {
        // Without a network the method returns silently with no retry, leaving whatever list is
        // already shown, which is empty on first load.
        if (!NetworkUtils.isAvailable()) return;
        ApiManager.getApiService().v2_address(UserManager.getHeadAccessToken())
                .compose(new RxTransformer<AddressRep>())
                .subscribe(new ApiSubscriber<AddressRep>() {
                    @Override
                    public void onSuccess(AddressRep resuls) {
                        // The whole response replaces the previous one; on failure nothing
                        // changes, so the old list stays visible.
                        mAddressRep = resuls;
                        mAddressAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailed(Throwable e) {

                    }
                });
    }

    private void setAddressDefault(String id) {
        ApiManager.getApiService().v2_defaultAddress(UserManager.getHeadAccessToken(), id)
                .compose(new RxTransformer<BaseRep>())
                .subscribe(new ApiSubscriber<BaseRep>() {
                    @Override
                    public void onSuccess(BaseRep resuls) {
                        // Reloads rather than flipping flags locally, so which entry carries the
                        // "2" default marker comes from the server.
                        getAddress();
                    }

                    @Override
                    public void onFailed(Throwable e) {

                    }
                });
    }

    private void delAddress(final AddressRep.AddressData addressData) {
        ApiManager.getApiService().v2_delAddress(UserManager.getHeadAccessToken(), addressData.id)
                .compose(new RxTransformer<BaseRep>())
                .subscribe(new ApiSubscriber<BaseRep>() {
                    @Override
                    public void onSuccess(BaseRep resuls) {
                        // No reload here: the entry captured at bind time is removed from the
                        // current list directly, assuming the server deleted exactly that one.
                        mAddressRep.data.remove(addressData);
                        mAddressAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailed(Throwable e) {
                    }
                });
    }

    @Override
    public void notify(IssueKey key, Object value) {
        // Other keys are ignored and the value argument is not used.
        if (key == IssueKey.FRESH_ADDRESS) {
            getAddress();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before the superclass teardown so no notify call reaches a destroyed
        // activity.
        WatchedImp.getInstance().removeWatcher(this);
        super.onDestroy();
    }
}
