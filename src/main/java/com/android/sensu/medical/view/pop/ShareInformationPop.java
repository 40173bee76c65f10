/*
 * Shows a full-screen share menu whose wx_friends, wx_comment and copy_link buttons each call the
 * matching listener method, while top_view and tv_cancel close the popup. Only those two close
 * buttons dismiss it; after a share action the popup stays open until the listener or the user
 * closes it.
 */
package com.android.sensu.medical.view.pop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.android.sensu.medical.R;

public class ShareInformationPop extends PopupWindow implements View.OnClickListener {

    private OnShareListener mOnShareListener;

    public ShareInformationPop(Context context, OnShareListener onShareListener) {
        this.mOnShareListener = onShareListener;

        View view = LayoutInflater.from(context).inflate(R.layout.pop_share_information, null);

        view.findViewById(R.id.top_view).setOnClickListener(this);
        view.findViewById(R.id.wx_friends).setOnClickListener(this);
        view.findViewById(R.id.wx_comment).setOnClickListener(this);
        view.findViewById(R.id.copy_link).setOnClickListener(this);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);

        setContentView(view);
        setFocusable(true);
        setOutsideTouchable(true);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.top_view:
                this.dismiss();
                break;
            case R.id.tv_cancel:
                this.dismiss();
                break;
            // A null listener turns each share button into a no-op rather than an error.
            case R.id.wx_friends:
                if(mOnShareListener != null){
                    mOnShareListener.onWxFriendShare();
                }
                break;
            case R.id.wx_comment:
                if(mOnShareListener != null){
                    mOnShareListener.onWxCommentShare();
                }
                break;
            case R.id.copy_link:
                if(mOnShareListener != null){
                    mOnShareListener.onCopyLink();
                }
                break;
                default:
        }
    }

    /**
     * There is one method per share button; implementers must handle all three, since the popup
     * forwards each tap without filtering.
     */
    public interface OnShareListener{
        void onWxFriendShare();
        void onWxCommentShare();
        void onCopyLink();
    }
}
