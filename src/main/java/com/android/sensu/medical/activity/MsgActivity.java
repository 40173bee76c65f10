/*
 * Shows the user's message list in a RecyclerView and fetches it again on every resume. A tap on a
 * row marks it read on the server and, for order messages, opens the order detail screen chosen by
 * category. The adapter reads mMsgTipsRep, which only a successful fetch replaces, and shows no
 * rows until then.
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
import com.android.sensu.medical.manager.UserManager;
import com.android.sensu.medical.response.BaseRep;
import com.android.sensu.medical.response.MsgTipsRep;
import com.android.sensu.medical.utils.DateFormatUtils;
import com.android.sensu.medical.utils.client.ApiManager;
import com.android.sensu.medical.utils.client.ApiSubscriber;
import com.android.sensu.medical.utils.client.RxTransformer;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MsgActivity extends BaseActivity {
    /**
     * Last reply with errCode "0". The adapter reads its data list for both the row count and the
     * rows.
     */
    private MsgTipsRep mMsgTipsRep;
    private MsgAdapter mMsgAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg);
        // mTitleView comes from BaseActivity and is null-checked before the title is set.
        if (null != mTitleView) {
            mTitleView.setTitle("消息中心");
        }

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.msg_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mMsgAdapter = new MsgAdapter();
        recyclerView.setAdapter(mMsgAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching on each resume lets read states set by row taps show after returning from a
        // detail screen.
        getMsgTips();
    }

    private void getMsgTips() {
        // Errors are ignored, and a non-"0" errCode keeps the list already shown.
        ApiManager.getApiService()
                .v2_msgTips(UserManager.getHeadAccessToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MsgTipsRep>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(MsgTipsRep msgTipsRep) {
                        if (!msgTipsRep.errCode.equals("0")) return;
                        mMsgTipsRep = msgTipsRep;
                        // The whole list redraws because the reply replaces every row at once.
                        mMsgAdapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Marks one message read. The result and any failure are ignored, and the read icon on screen
     * changes only after the next fetch.
     */
    private void readTips(String id) {
        ApiManager.getApiService()
                .v2_readTips(UserManager.getHeadAccessToken(), id)
                .compose(new RxTransformer<BaseRep>())
                .subscribe(new ApiSubscriber<BaseRep>() {
                    @Override
                    public void onFailed(Throwable e) {
                    }

                    @Override
                    public void onSuccess(BaseRep result) {
                    }
                });
    }

    class MsgAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ChildViewHolder(LayoutInflater.from(MsgActivity.this).inflate(R.layout.msg_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ChildViewHolder childViewHolder = (ChildViewHolder) holder;
            // Rows index straight into the cached list, whose size getItemCount reports.
            final MsgTipsRep.MsgTipsData msgTipsData = mMsgTipsRep.data.get(position);
            childViewHolder.mMsgTitle.setText(msgTipsData.title);
            childViewHolder.mMsgContent.setText(msgTipsData.message);
            childViewHolder.mMsgTime.setText(DateFormatUtils.getDateToSimpleString("yyyy-MM-dd HH:mm", msgTipsData.created_at));
            // The read icon is selected only when is_read is "2".
            childViewHolder.mReadIcon.setSelected(msgTipsData.is_read.equals("2"));
            childViewHolder.mItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The read call goes out before routing, so it is sent even for messages that
                    // open nothing.
                    readTips(msgTipsData.id);
                    // Type "1" routes by category_id: "4", "5" and "6" open their own screens, "1"
                    // opens OrderDetailActivity with order_type "1", and any other value opens it
                    // with "2". Type "0" and any other type stay on this screen.
                    if (msgTipsData.type.equals("1")) {//订单相关
                        if (msgTipsData.category_id.equals("4")) {//问诊单
                            startActivity(new Intent(MsgActivity.this, InquiryOrderDetailActivity.class).putExtra("order_id", msgTipsData.order_id));
                            overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                        } else if (msgTipsData.category_id.equals("5")) {//保险
                            startActivity(new Intent(MsgActivity.this, InsuranceOrderDetailActivity.class).putExtra("order_id", msgTipsData.order_id));
                            overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                        } else if (msgTipsData.category_id.equals("6")) {//dna
                            startActivity(new Intent(MsgActivity.this, DnaOrderDetailActivity.class).putExtra("order_id", msgTipsData.order_id));
                            overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                        } else if (msgTipsData.category_id.equals("1")) {
                            startActivity(new Intent(MsgActivity.this, OrderDetailActivity.class).putExtra("order_id", msgTipsData.order_id).putExtra("order_type", "1"));
                            overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                        } else {
                            startActivity(new Intent(MsgActivity.this, OrderDetailActivity.class).putExtra("order_id", msgTipsData.order_id).putExtra("order_type", "2"));
                            overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                        }
                    } else if (msgTipsData.type.equals("0")) {

                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Zero until the first successful fetch sets mMsgTipsRep.
            return null == mMsgTipsRep ? 0 : mMsgTipsRep.data.size();
        }

        /**
         * Looks up the row's views once, so binding does not search for them again.
         */
        class ChildViewHolder extends RecyclerView.ViewHolder {
            TextView mMsgTitle;
            LinearLayout mItem;
            TextView mMsgContent, mMsgTime;
            ImageView mReadIcon;

            public ChildViewHolder(View itemView) {
                super(itemView);
                mItem = (LinearLayout) itemView.findViewById(R.id.item);
                mMsgTitle = (TextView) itemView.findViewById(R.id.msg_title);
                mMsgTime = (TextView) itemView.findViewById(R.id.msg_time);
                mMsgContent = (TextView) itemView.findViewById(R.id.msg_content);
                mReadIcon = (ImageView) itemView.findViewById(R.id.read_icon);
            }
        }
    }
}
