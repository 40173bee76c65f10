/*
 * Lists the user's membership usage records in pages of 10. Pull-down refresh reloads from page 1,
 * and load-more appends the next page to the stored response. mPageNum is shared between the
 * listeners and the request callback: the callback uses it to choose between replacing and
 * appending, and rolls it back when a later page fails. Tapping a record whose status is not "1"
 * connects to RongIM and reopens that record's group chat; taps on records with status "1" are
 * ignored.
 */
package com.android.sensu.medical.activity;

import android.net.Uri;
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
import com.android.sensu.medical.manager.InquiryDataManager;
import com.android.sensu.medical.manager.UserManager;
import com.android.sensu.medical.response.VipUseRecordRep;
import com.android.sensu.medical.utils.DateFormatUtils;
import com.android.sensu.medical.utils.PromptUtils;
import com.android.sensu.medical.utils.client.ApiManager;
import com.android.sensu.medical.utils.client.ApiSubscriber;
import com.android.sensu.medical.utils.client.ApiTransformer;
import com.andview.refreshview.XRefreshView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能：VIP使用记录页面
 */

public class VipUseRecordActivity extends BaseActivity {

    private VipUseRecordAdapter mVipUseRecordAdapter;
    private VipUseRecordRep mVipUseRecordRep;
    /**
     * Page most recently requested, starting at 1. It is raised before a load-more request and
     * lowered again if that request fails, so it stays at the last page that loaded.
     */
    private int mPageNum = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_use_record);

        // mTitleView is inherited from BaseActivity, and the title is set only when that field is
        // present.
        if (mTitleView != null) {
            mTitleView.setTitle("使用记录");
        }

        RecyclerView recyclerView = findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mVipUseRecordAdapter = new VipUseRecordAdapter();
        recyclerView.setAdapter(mVipUseRecordAdapter);

        mXRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                super.onRefresh(isPullDown);
                // Going back to page 1 makes the callback replace the stored list instead of
                // appending to it.
                mPageNum = 1;
                getVipUseRecord();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                super.onLoadMore(isSilence);
                // Once page 1 has been stored, the page number is advanced before the request and
                // the response is appended. After pages 1 and 2, the list holds at most 20 items.
                if (mVipUseRecordRep != null) {
                    mPageNum++;
                }
                getVipUseRecord();
            }
        });

        getVipUseRecord();
    }

    private void getVipUseRecord() {
        Map<String, Object> parameters = new HashMap<>();
        // Asks for 10 records per page; a third page, for example, is requested with count 10 and
        // page 3.
        parameters.put("count", 10);
        parameters.put("page", mPageNum);
        ApiManager.getApiService().vipUseRecord(UserManager.getHeadAccessToken(), parameters).compose(ApiTransformer.create()).subscribe(new ApiSubscriber<VipUseRecordRep>() {
            @Override
            public void onSuccess(VipUseRecordRep vipUseRecordRep) {
                // Page 1 replaces the whole response. A later page's items are appended to the
                // stored list, which must already exist from an earlier page 1.
                if (mPageNum == 1) {
                    mVipUseRecordRep = vipUseRecordRep;
                } else {
                    mVipUseRecordRep.data.items.addAll(vipUseRecordRep.data.items);
                }
                mVipUseRecordAdapter.notifyDataSetChanged();
                // Both indicators are stopped whichever action started the request.
                mXRefreshView.stopRefresh();
                mXRefreshView.stopLoadMore();
            }

            @Override
            public void onFailed(Throwable e) {
                // A failed later page is rolled back, e.g. a failed page 3 returns mPageNum to 2
                // so the next load-more asks for page 3 again; page 1 stays at 1.
                if (mPageNum > 1) {
                    mPageNum--;
                }
                mXRefreshView.stopRefresh();
                mXRefreshView.stopLoadMore();
            }
        });
    }

    class VipUseRecordAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ChildViewHolder(LayoutInflater.from(VipUseRecordActivity.this).inflate(R.layout.item_online_doctor, null));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ChildViewHolder childHolder = (ChildViewHolder) holder;
            final VipUseRecordRep.VipUseRecordItem vipUseRecordItem = mVipUseRecordRep.data.items.get(position);
            // created_at is formatted by DateFormatUtils as yyyy-MM-dd HH:mm, and
            // resouce_doctor_head is passed as the fallback image for the doctor avatar.
            childHolder.mTime.setText(DateFormatUtils.getDateToSimpleString("yyyy-MM-dd HH:mm", vipUseRecordItem.created_at));
            ImageUtils.loadImageView(VipUseRecordActivity.this, vipUseRecordItem.doctor.avator, childHolder.mDoctorHead, R.drawable.resouce_doctor_head);
            childHolder.mOrderNum.setText(vipUseRecordItem.order_number);
            // Status "1" shows 未结束 and any other value shows 已结束; the click handler below uses the
            // same test to keep status "1" rows from opening a chat.
            childHolder.mStatus.setText(vipUseRecordItem.status.equals("1") ? "未结束" : "已结束");
            childHolder.mName.setText(vipUseRecordItem.doctor.name);
            childHolder.mItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (vipUseRecordItem.status.equals("1")) {
                        return;
                    }
                    RongIM.connect(UserManager.getRongToken(), new RongIMClient.ConnectCallback() {
                        @Override
                        public void onSuccess(String s) {
                            // mIsChat is set to false here, while VipCardActivity sets it to true
                            // before it opens a chat.
                            InquiryDataManager.getInstance().mIsChat = false;
                            RongIM.getInstance().setCurrentUserInfo(new UserInfo(s, UserManager.getNickName(), Uri.parse(UserManager.getAvatar())));
                            RongIM.getInstance().setMessageAttachedUserInfo(true);
                            RongIM.getInstance().startGroupChat(VipUseRecordActivity.this, vipUseRecordItem.group.groupId, vipUseRecordItem.group.name);
                        }

                        @Override
                        public void onTokenIncorrect() {
                            PromptUtils.showToast("RongToken:error");
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                            PromptUtils.showToast("聊天连接失败，请重试");
                        }
                    });
                }
            });
        }

        @Override
        public int getItemCount() {
            // Zero until the first response is stored, so no row is bound before data exists.
            return mVipUseRecordRep == null ? 0 : mVipUseRecordRep.data.items.size();
        }

        class ChildViewHolder extends RecyclerView.ViewHolder {

            TextView mName;
            TextView mTime;
            ImageView mDoctorHead;
            TextView mOrderNum;
            TextView mStatus;
            LinearLayout mItem;

            public ChildViewHolder(View itemView) {
                super(itemView);
                mName = itemView.findViewById(R.id.doctor_name);
                mTime = itemView.findViewById(R.id.appoint_time);
                mDoctorHead = itemView.findViewById(R.id.doctor_head);
                mOrderNum = itemView.findViewById(R.id.order_num);
                mStatus = itemView.findViewById(R.id.status);
                mItem = itemView.findViewById(R.id.item);
            }
        }
    }
}
