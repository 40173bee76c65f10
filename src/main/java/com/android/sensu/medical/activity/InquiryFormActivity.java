/*
 * Manages the people linked to an order who must fill in an inquiry form. The user adds people by
 * name and phone through a dialog, deletes rows, and copies the web upload address to the
 * clipboard. getInquiry runs on every resume and after each successful add or delete, and stores
 * the reply in mInquiryRep. The inner adapter reads its rows straight from that reply, so
 * replacing it and calling notifyDataSetChanged redraws the list. The activity registers with the
 * WatchedImp singleton in initViews and unregisters in onDestroy.
 */
package com.android.sensu.medical.activity;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.sensu.medical.R;
import com.android.sensu.medical.adapter.OrderInquiryAdapter;
import com.android.sensu.medical.control.IssueKey;
import com.android.sensu.medical.control.WatchedImp;
import com.android.sensu.medical.control.Watcher;
import com.android.sensu.medical.manager.UserManager;
import com.android.sensu.medical.response.BaseRep;
import com.android.sensu.medical.response.InquiryRep;
import com.android.sensu.medical.response.InterrogationRep;
import com.android.sensu.medical.utils.PromptUtils;
import com.android.sensu.medical.utils.client.ApiManager;
import com.android.sensu.medical.utils.client.ApiSubscriber;
import com.android.sensu.medical.utils.client.OnTokenApiListener;
import com.android.sensu.medical.utils.client.ParamsManger;
import com.android.sensu.medical.utils.client.RxTransformer;
import com.android.sensu.medical.view.EmptyLayout;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class InquiryFormActivity extends BaseActivity implements Watcher, View.OnClickListener {

    private TextView mEmptyView;
    private EmptyLayout mEmptyLayout;
    private RecyclerView mRecyclerView;
    private InquiryAdapter mInquiryAdapter;
    private OrderInquiryAdapter mOrderInquiryAdapter;
    private String mOrderId;
    /**
     * Holds the last successful inquiry reply and is null until the first load. The adapter, the
     * copy button and the upload_url text all read from it.
     */
    private InquiryRep mInquiryRep;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inquiry_form);
        if (mTitleView != null) {
            mTitleView.setTitle("上传问诊表");
        }
        mOrderId = getIntent().getStringExtra("order_id");
        initViews();
    }

    private void initViews() {
        // Paired with removeWatcher in onDestroy, so the singleton drops its reference to this
        // activity when the activity is destroyed.
        WatchedImp.getInstance().addWatcher(this);
        mEmptyLayout = (EmptyLayout) findViewById(R.id.empty_layout);
        // The loading state stays up until getInquiry's onSuccess or onFailed hides it.
        mEmptyLayout.showLoading();
        mEmptyView = (TextView) findViewById(R.id.empty_view);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mInquiryAdapter = new InquiryAdapter());
        findViewById(R.id.add_inquiry).setOnClickListener(this);
        findViewById(R.id.upload_url).setOnClickListener(this);
    }

    @Override
    public void notify(IssueKey key, Object value) {

    }

    @Override
    protected void onDestroy() {
        WatchedImp.getInstance().removeWatcher(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first load happens here, and every later return to the screen fetches the list
        // again.
        getInquiry();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_inquiry:
                showDialog();
                break;
            case R.id.upload_url:
                // nothing to copy until the inquiry list has loaded
                if (mInquiryRep == null) break;
                // Copies data.url, the same address written into the upload_url text after a load
                // that returned rows.
                ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                cmb.setText(mInquiryRep.data.url);
                PromptUtils.showToast("已复制");
                break;
        }
    }

    /**
     * The request is sent from the onCheckTokenApi callback passed to ParamsManger.checkToken. A
     * nonzero errCode shows the empty view. On success the reply goes to mOrderInquiryAdapter, and
     * the list or the empty view is shown depending on that adapter's row count.
     */
    private void orderInterrogation() {
        Map<String, Object> params = new HashMap<>();
        params.put("order_id", mOrderId);
        ParamsManger.checkToken(new OnTokenApiListener() {
            @Override
            public void onCheckTokenApi() {
                ApiManager.getApiService().orderInterrogation(UserManager.getHeadAccessToken(), params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<InterrogationRep>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        mEmptyLayout.hide();
                    }

                    @Override
                    public void onNext(InterrogationRep interrogationRep) {
                        if (!interrogationRep.errCode.equals("0")) {
                            mEmptyLayout.hide();
                            mEmptyView.setVisibility(View.VISIBLE);
                            mRecyclerView.setVisibility(View.GONE);
                        } else {
                            mEmptyLayout.hide();
                            mOrderInquiryAdapter.setInterrogationRep(interrogationRep);
                            if (mOrderInquiryAdapter.getItemCount() == 0) {
                                mEmptyView.setVisibility(View.VISIBLE);
                                mRecyclerView.setVisibility(View.GONE);
                            } else {
                                mEmptyView.setVisibility(View.GONE);
                                mRecyclerView.setVisibility(View.VISIBLE);
                            }

                            // A value of "1" hides the whole inquiry_layout section; any other
                            // value shows it.
                            if (interrogationRep.data.is_hidden.equals("1")) {
                                findViewById(R.id.inquiry_layout).setVisibility(View.GONE);
                            } else {
                                findViewById(R.id.inquiry_layout).setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
            }
        });
    }

    private void showDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_add_inquiry);

        dialog.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both name and phone must be nonempty, and the phone format is not checked. If
                // either is empty the tap does nothing and the dialog stays open.
                if (TextUtils.isEmpty(((EditText)dialog.findViewById(R.id.name)).getText().toString()) || TextUtils.isEmpty(((EditText)dialog.findViewById(R.id.phone)).getText().toString())) return;
                // The dialog closes as soon as the request is sent, without waiting for the
                // result. The list refreshes later, from addInquiry's onSuccess.
                addInquiry(((EditText)dialog.findViewById(R.id.name)).getText().toString(), ((EditText)dialog.findViewById(R.id.phone)).getText().toString());
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void getInquiry() {
        // RxTransformer and ApiSubscriber take the place of the explicit scheduler chain used
        // elsewhere in this class. Results arrive in onSuccess or onFailed.
        ApiManager.getApiService().inquiry(UserManager.getHeadAccessToken(), mOrderId).compose(new RxTransformer<InquiryRep>()).subscribe(new ApiSubscriber<InquiryRep>() {
            @Override
            public void onSuccess(InquiryRep inquiryRep) {
                mInquiryRep = inquiryRep;
                // This must come after the assignment, because getItemCount and onBindViewHolder
                // both read mInquiryRep.
                mInquiryAdapter.notifyDataSetChanged();
                mEmptyLayout.hide();
                if (mInquiryAdapter.getItemCount() == 0) {
                    mEmptyView.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.GONE);
                } else {
                    mEmptyView.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                    ((TextView)findViewById(R.id.upload_url)).setText("请至web端上传问诊表\n" + inquiryRep.data.url);
                }
            }

            @Override
            public void onFailed(Throwable throwable) {
                mEmptyLayout.hide();
                // On failure mInquiryRep keeps its previous value. A list loaded earlier stays
                // visible, and with no earlier load the count is 0 and the empty view shows.
                if (mInquiryAdapter.getItemCount() == 0) {
                    mEmptyView.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.GONE);
                } else {
                    mEmptyView.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Posts order_id, username and phone. Success fetches the whole list again, and failure shows
     * nothing to the user.
     */
    private void addInquiry(String name, String phone) {
        Map<String, Object> params = new HashMap<>();
        params.put("order_id", mOrderId);
        params.put("username", name);
        params.put("phone", phone);
        ApiManager.getApiService().addInquiry(UserManager.getHeadAccessToken(), params).compose(new RxTransformer<BaseRep>()).subscribe(new ApiSubscriber<BaseRep>() {
            @Override
            public void onSuccess(BaseRep baseRep) {
                getInquiry();
            }

            @Override
            public void onFailed(Throwable throwable) {

            }
        });
    }

    /**
     * Deletes by order id and row id. The row disappears only after the server confirms, when
     * getInquiry reloads the list.
     */
    private void delInquiry(String id) {
        ApiManager.getApiService().delInquiry(UserManager.getHeadAccessToken(), mOrderId, id).compose(new RxTransformer<BaseRep>()).subscribe(new ApiSubscriber<BaseRep>() {
            @Override
            public void onSuccess(BaseRep baseRep) {
                getInquiry();
            }

            @Override
            public void onFailed(Throwable throwable) {

            }
        });
    }

    /**
     * Has no list of its own. Its rows come from mInquiryRep.data.items, so the row count changes
     * only when getInquiry replaces mInquiryRep.
     */
    class InquiryAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with a null parent means the layout_ attributes on the item layout's root
            // are not applied against the RecyclerView.
            return new ChildViewHolder(LayoutInflater.from(InquiryFormActivity.this).inflate(R.layout.item_inquiry, null));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final ChildViewHolder viewHolder = (ChildViewHolder) holder;
            final InquiryRep.InquiryItem item = mInquiryRep.data.items.get(position);
            viewHolder.mName.setText(item.username);
            viewHolder.mMobile.setText(item.phone);
            // A status of "1" shows the not-uploaded label; any other value shows the uploaded
            // label.
            viewHolder.mStatus.setText(item.status.equals("1") ? "未上传" : "已上传");
            // The listener captures this row's item, so a tap deletes the id that was bound at
            // this position even after the list reloads.
            viewHolder.mDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    delInquiry(item.id);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Before the first successful load mInquiryRep is null, which gives 0 rows and shows
            // the empty view.
            return mInquiryRep == null ? 0 : mInquiryRep.data.items.size();
        }

        class ChildViewHolder extends RecyclerView.ViewHolder{
            TextView mName, mMobile, mStatus, mDel;
            public ChildViewHolder(View itemView) {
                super(itemView);
                mName = (TextView) itemView.findViewById(R.id.name);
                mMobile = (TextView) itemView.findViewById(R.id.mobile);
                mStatus = (TextView) itemView.findViewById(R.id.status);
                mDel = (TextView) itemView.findViewById(R.id.delete);
            }
        }
    }
}
