/*
 * Shows a fixed menu of three rows, each a title from mTitles with the icon at the same index in
 * mDrawables. A tap first checks login and sends logged-out users to LoginActivity. Otherwise the
 * row's title text is matched to open the matching Activity; for the 在线客服 row it requests chat
 * credentials from the API and opens a Udesk chat with them. The context is cast to Activity for
 * transitions, so it must be one.
 */
package com.android.sensu.medical.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.udesk.UdeskSDKManager;

import com.android.sensu.medical.R;
import com.android.sensu.medical.activity.CollectionActivity;
import com.android.sensu.medical.activity.CouponActivity;
import com.android.sensu.medical.activity.FastPayActivity;
import com.android.sensu.medical.activity.LoginActivity;
import com.android.sensu.medical.activity.PlanActivity;
import com.android.sensu.medical.activity.ReportActivity;
import com.android.sensu.medical.manager.UserManager;
import com.android.sensu.medical.response.InitUdeskRep;
import com.android.sensu.medical.utils.client.ApiManager;
import com.android.sensu.medical.utils.client.ApiSubscriber;
import com.android.sensu.medical.utils.client.RxTransformer;

import java.util.HashMap;

public class CenterAdapter extends RecyclerView.Adapter{

    public Context mContext;

    /**
     * The click handler dispatches by comparing these exact strings, so editing an entry here
     * changes which screen it opens; getItemCount uses this array's length.
     */
    public String[] mTitles = new String[]{"我的收藏", "优惠券","在线客服"};

    /**
     * Must stay index-aligned with mTitles and hold at least as many entries, since both are read
     * with the same position.
     */
    public int[] mDrawables = new int[]{R.drawable.me_shoucang,R.drawable.me_coupon_icon,
            R.drawable.me_kefu_icon};


    public CenterAdapter(Context context){
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChildViewHolder(LayoutInflater.from(mContext).inflate(R.layout.center_item,null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ChildViewHolder childViewHolder = (ChildViewHolder) holder;
        childViewHolder.mTitle.setText(mTitles[position]);
        childViewHolder.mImg.setImageResource(mDrawables[position]);
        // Every branch sets the text, so a recycled holder never keeps another row's description;
        // only position 5 gets the 09:00-18:00 text.
        if(position == 4){
            childViewHolder.mDesc.setText("");
        }else if(position == 5){
            childViewHolder.mDesc.setText("09:00-18:00");
        }else{
            childViewHolder.mDesc.setText("");
        }
        childViewHolder.mItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Login is checked on every tap before the title is looked at, so every entry, the
                // chat included, needs a logged-in user.
                if (!UserManager.isUserLogin()){
                    mContext.startActivity(new Intent(mContext, LoginActivity.class));
                    ((Activity)mContext).overridePendingTransition(R.anim.in_bottom, R.anim.anim_no);
                    return;
                }
                // Titles absent from mTitles, such as "我的行程" or "快速付款", reach their branches only
                // if they are added to the array.
                if (mTitles[position].equals("我的收藏")){
                    mContext.startActivity(new Intent(mContext, CollectionActivity.class));
                    ((Activity)mContext).overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                }else if (mTitles[position].equals("我的行程")){
                    mContext.startActivity(new Intent(mContext, PlanActivity.class));
                    ((Activity)mContext).overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                }else if (mTitles[position].equals("我的报告")){
                    mContext.startActivity(new Intent(mContext, ReportActivity.class));
                    ((Activity)mContext).overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                }else if(mTitles[position].equals("快速付款")){
                    mContext.startActivity(new Intent(mContext, FastPayActivity.class));
                    ((Activity)mContext).overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                }else if(mTitles[position].equals("优惠券")){
                    mContext.startActivity(new Intent(mContext, CouponActivity.class));
                    ((Activity)mContext).overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                }else if(mTitles[position].equals("在线客服")){
                    initUdesk();
                }
            }
        });
    }

    /**
     * Sends an empty parameter map with the user's header access token. On success the response's
     * uuid, sign and timestamp initialise the Udesk SDK, the current user's id and name are
     * attached, and the chat opens with the "xitong" argument.
     */
    private void initUdesk() {
        HashMap<String,Object> params = new HashMap<>();
        ApiManager.getApiService().initUdesk(UserManager.getHeadAccessToken(),params)
                .compose(new RxTransformer<InitUdeskRep>()).subscribe(new ApiSubscriber<InitUdeskRep>() {
            @Override
            public void onSuccess(InitUdeskRep initUdeskRep) {
                UdeskSDKManager.getInstance().setProductMessage(null);
                UdeskSDKManager.getInstance().init(mContext, initUdeskRep.data.uuid, initUdeskRep.data.sign, initUdeskRep.data.timestamp);
                UdeskSDKManager.getInstance().setCustomerInfo(UserManager.getUserId(), UserManager.getUserName());
                UdeskSDKManager.getInstance().entryChat(mContext, "xitong");
            }

            // A failed request leaves the screen as it is; nothing is shown to the user.
            @Override
            public void onFailed(Throwable e) {

            }
        });
    }

    @Override
    public int getItemCount() {
        return mTitles.length;
    }

    /**
     * Holds the row's clickable container, title, icon and description views from center_item.
     */
    class ChildViewHolder extends RecyclerView.ViewHolder{

        private LinearLayout mItem;

        private TextView mTitle;

        private ImageView mImg;

        private TextView mDesc;

        public ChildViewHolder(View itemView) {
            super(itemView);
           mItem = (LinearLayout) itemView.findViewById(R.id.item);
           mTitle = (TextView) itemView.findViewById(R.id.title);
           mImg = (ImageView) itemView.findViewById(R.id.img);
           mDesc = (TextView) itemView.findViewById(R.id.desc);
        }
    }
}
