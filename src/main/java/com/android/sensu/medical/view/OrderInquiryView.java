/*
 * Lists the people attached to an order's inquiry and lets the user add one through a dialog,
 * delete one per row, or copy an upload link. initData stores the order id and loads the list with
 * getInquiry. The response is kept in mInquiryRep, which the inner InquiryAdapter reads directly
 * for its count and rows. A successful add or delete reloads the whole list. While attached to a
 * window the view is registered as a Watcher, and a FRESH_ORDER_INQUIRY notice runs
 * orderInterrogation, which fills OrderInquiryAdapter and toggles the empty view and
 * inquiry_layout from its result.
 */
package com.android.sensu.medical.view;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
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

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class OrderInquiryView extends LinearLayout implements View.OnClickListener, Watcher {

    /**
     * Set by initData and sent with every request made here.
     */
    private String mOrderId;

    private RecyclerView mRecyclerView;

    /**
     * Null until getInquiry first succeeds. A failed reload leaves the previous value in place.
     */
    private InquiryRep mInquiryRep;

    /**
     * Filled only by orderInterrogation; its item count there decides between the empty text and
     * the list.
     */
    private OrderInquiryAdapter mOrderInquiryAdapter;

    private InquiryAdapter mInquiryAdapter;

    private TextView mEmptyView;

    /**
     * Loading overlay shown at inflation. Every response path calls hide on it.
     */
    private EmptyLayout mEmptyLayout;


    public OrderInquiryView(Context context) {
        super(context);
    }

    public OrderInquiryView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public OrderInquiryView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mEmptyLayout = (EmptyLayout) findViewById(R.id.empty_layout);
        mEmptyLayout.showLoading();

        mEmptyView = (TextView) findViewById(R.id.empty_view);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter reads mInquiryRep itself, so after a load only notifyDataSetChanged is
        // needed, with no data passed in.
        mInquiryAdapter = new InquiryAdapter();
        mRecyclerView.setAdapter(mInquiryAdapter);
        mOrderInquiryAdapter = new OrderInquiryAdapter(getContext());

        findViewById(R.id.add_inquiry).setOnClickListener(this);
        findViewById(R.id.upload_url).setOnClickListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering on attach and unregistering on detach means the singleton only delivers
        // notify calls while the view is on screen.
        WatchedImp.getInstance().addWatcher(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removed before super so no notify arrives during teardown.
        WatchedImp.getInstance().removeWatcher(this);
        super.onDetachedFromWindow();
    }

    /**
     * Must be called after inflation, because getInquiry's callbacks touch views looked up in
     * onFinishInflate.
     */
    public void initData(String orderId) {
        mOrderId = orderId;
        getInquiry();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_inquiry:
                showDialog();
                break;
            case R.id.upload_url:
                // mInquiryRep is null until the first successful load, so copying the link does
                // nothing before that load has finished.
                if (mInquiryRep == null) {
                    break;
                }
                ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(mInquiryRep.data.url);
                PromptUtils.showToast("已复制");
                break;
        }
    }


    /**
     * Runs after a token check. The request goes out on the io scheduler and results are handled
     * on the main thread. A network error only hides the loading overlay and leaves the list state
     * as it was.
     */
    private void orderInterrogation() {
        final Map<String, Object> map = new HashMap<>();
        map.put("order_id", mOrderId);
        ParamsManger.checkToken(new OnTokenApiListener() {

            @Override
            public void onCheckTokenApi() {
                ApiManager.getApiService().orderInterrogation(UserManager.getHeadAccessToken(), map)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<InterrogationRep>() {

                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                mEmptyLayout.hide();
                            }

                            @Override
                            public void onNext(InterrogationRep rep) {
                                // Any errCode other than "0" hides the list and shows the empty
                                // text.
                                if (!rep.errCode.equals("0")) {
                                    mEmptyLayout.hide();
                                    mEmptyView.setVisibility(VISIBLE);
                                    mRecyclerView.setVisibility(GONE);
                                } else {
                                    mEmptyLayout.hide();
                                    mOrderInquiryAdapter.setInterrogationRep(rep);
                                    if (mOrderInquiryAdapter.getItemCount() == 0) {
                                        mEmptyView.setVisibility(VISIBLE);
                                        mRecyclerView.setVisibility(GONE);
                                    } else {
                                        mEmptyView.setVisibility(GONE);
                                        mRecyclerView.setVisibility(VISIBLE);
                                    }

                                    // An is_hidden value of "1" hides inquiry_layout; any other
                                    // value shows it.
                                    if (rep.data.is_hidden.equals("1")) {
                                        findViewById(R.id.inquiry_layout).setVisibility(GONE);
                                    } else {
                                        findViewById(R.id.inquiry_layout).setVisibility(VISIBLE);
                                    }
                                }
                            }
                        });
            }
        });
    }


    /**
     * Submit does nothing and leaves the dialog open unless both name and phone are non-empty.
     * Otherwise it sends them and closes the dialog before the request returns.
     */
    private void showDialog() {
        final Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.dialog_add_inquiry);
        dialog.findViewById(R.id.submit).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(((EditText) dialog.findViewById(R.id.name)).getText().toString()) && !TextUtils.isEmpty(((EditText) dialog.findViewById(R.id.phone)).getText().toString())) {
                    addInquiry(((EditText) dialog.findViewById(R.id.name)).getText().toString(), ((EditText) dialog.findViewById(R.id.phone)).getText().toString());
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * RxTransformer and ApiSubscriber wrap the call. onSuccess stores the response, refreshes the
     * adapter and switches between the empty text and the list. The upload text gets obj.data.url
     * only when there is at least one item; otherwise it keeps its earlier text.
     */
    private void getInquiry() {
        ApiManager.getApiService().inquiry(UserManager.getHeadAccessToken(), mOrderId)
                .compose(new RxTransformer<InquiryRep>())
                .subscribe(new ApiSubscriber<InquiryRep>() {
                    @Override
                    public void onSuccess(InquiryRep obj) {
                        mInquiryRep = obj;
                        mInquiryAdapter.notifyDataSetChanged();
                        mEmptyLayout.hide();
                        if (mInquiryAdapter.getItemCount() == 0) {
                            mEmptyView.setVisibility(VISIBLE);
                            mRecyclerView.setVisibility(GONE);
                        } else {
                            mEmptyView.setVisibility(GONE);
                            mRecyclerView.setVisibility(VISIBLE);

                            TextView textView = (TextView) findViewById(R.id.upload_url);
                            textView.setText("请至web端上传问诊表\n" + obj.data.url);
                        }
                    }

                    // Decides from the item count of the previously stored response. A failure
                    // after a good load therefore keeps showing the old list.
                    @Override
                    public void onFailed(Throwable e) {
                        mEmptyLayout.hide();

                        if (mInquiryAdapter.getItemCount() == 0) {
                            mEmptyView.setVisibility(VISIBLE);
                            mRecyclerView.setVisibility(GONE);
                        } else {
                            mEmptyView.setVisibility(GONE);
                            mRecyclerView.setVisibility(VISIBLE);
                        }
                    }
                });
    }

    /**
     * On success the list is reloaded from the server rather than patched locally. Failures are
     * ignored, so the dialog's input is lost.
     */
    private void addInquiry(String username, String phone) {
        Map<String, Object> map = new HashMap<>();
        map.put("order_id", mOrderId);
        map.put("username", username);
        map.put("phone", phone);
        ApiManager.getApiService().addInquiry(UserManager.getHeadAccessToken(), map)
                .compose(new RxTransformer<BaseRep>())
                .subscribe(new ApiSubscriber<BaseRep>() {
                    @Override
                    public void onSuccess(BaseRep obj) {
                        getInquiry();
                    }

                    @Override
                    public void onFailed(Throwable e) {

                    }
                });
    }

    /**
     * Same flow as addInquiry: success reloads the list, failure changes nothing.
     */
    private void delInquiry(String inquiryId) {
        ApiManager.getApiService().delInquiry(UserManager.getHeadAccessToken(), mOrderId, inquiryId)
                .compose(new RxTransformer<BaseRep>())
                .subscribe(new ApiSubscriber<BaseRep>() {
                    @Override
                    public void onSuccess(BaseRep obj) {
                        getInquiry();
                    }

                    @Override
                    public void onFailed(Throwable e) {

                    }
                });
    }


    class InquiryAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with a null parent means layout params set on the item's root view are not
            // applied.
            return new ChildViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_inquiry, null));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ChildViewHolder viewHolder = (ChildViewHolder) holder;
            // Rows are only bound after a load, because getItemCount returns 0 while mInquiryRep
            // is null.
            final InquiryRep.InquiryItem inquiryItem = mInquiryRep.data.items.get(position);

            viewHolder.mName.setText(inquiryItem.username);
            viewHolder.mMobile.setText(inquiryItem.phone);
            // Status "1" gets one label and every other value gets the other. A null status would
            // throw here.
            viewHolder.mStatus.setText(inquiryItem.status.equals("1") ? "未上传" : "已上传");

            viewHolder.mDel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    delInquiry(inquiryItem.id);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Returns 0 before the first load, which keeps onBindViewHolder from reading a null
            // response.
            return mInquiryRep == null ? 0 : mInquiryRep.data.items.size();
        }

        class ChildViewHolder extends RecyclerView.ViewHolder {

            TextView mName;
            TextView mMobile;
            TextView mStatus;
            TextView mDel;

            public ChildViewHolder(View itemView) {
                super(itemView);
                mName = (TextView) itemView.findViewById(R.id.name);
                mMobile = (TextView) itemView.findViewById(R.id.mobile);
                mStatus = (TextView) itemView.findViewById(R.id.status);
                mDel = (TextView) itemView.findViewById(R.id.delete);
            }
        }

    }

    @Override
    public void notify(IssueKey key, Object data) {
        if (key == IssueKey.FRESH_ORDER_INQUIRY) {
            orderInterrogation();
        }
    }

}
