/*
 * Renders a consultation chat from one response object, using one of four bubble layouts per
 * message. Messages whose msg_sender is "1" go on the right and all others on the left; msg_type
 * "1" means text and any other value means an image. Text bubbles show msg plus a translation line
 * when one is present, while image bubbles load msg itself as the image source. Each bubble also
 * loads msg_avatar into its head view through ImageUtils. setReservationRecordRep replaces the
 * whole list.
 */
package com.android.sensu.medical.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sensu.medical.R;
import com.android.sensu.medical.image.ImageUtils;
import com.android.sensu.medical.response.ReservationRecordRep;

public class DiseaseConsultAdapter extends RecyclerView.Adapter{
    /**
     * View-type ids shared by getItemViewType and onCreateViewHolder. They only need to be
     * distinct from each other.
     */
    private static final int LEFT_TEXT_VIEW = 0;
    private static final int RIGHT_TEXT_VIEW = 1;
    private static final int RIGHT_IMAGE_VIEW = 2;
    private static final int LEFT_IMAGE_VIEW = 3;
    private Context mContext;
    private ReservationRecordRep mReservationRecordRep;
    public DiseaseConsultAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Replaces the previous response without merging. Null clears the chat, because getItemCount
     * then returns 0.
     */
    public void setReservationRecordRep(ReservationRecordRep response) {
        mReservationRecordRep = response;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // RecyclerView calls this only for positions below getItemCount, so mReservationRecordRep
        // is non-null here.
        ReservationRecordRep.ReservationRecordItem reservationRecordItem = mReservationRecordRep.data.items.get(position);
        // For example, msg_sender "1" with msg_type "2" gives RIGHT_IMAGE_VIEW, and msg_sender "2"
        // with msg_type "1" gives LEFT_TEXT_VIEW.
        if(reservationRecordItem.msg_sender.equals("1")){
            if(reservationRecordItem.msg_type.equals("1")){
                return RIGHT_TEXT_VIEW;
            } else {
                return RIGHT_IMAGE_VIEW;
            }
        } else {
            if(reservationRecordItem.msg_type.equals("1")){
                return LEFT_TEXT_VIEW;
            } else {
                return LEFT_IMAGE_VIEW;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Layouts are inflated against parent with attachToRoot false. They get layout params from
        // the RecyclerView without being added to it here.
        if(viewType == LEFT_TEXT_VIEW){
            return new LeftTextView(LayoutInflater.from(mContext).inflate(R.layout.chat_left_text_layout, parent, false));
        } else if(viewType == RIGHT_TEXT_VIEW){
            return new RightTextView(LayoutInflater.from(mContext).inflate(R.layout.chat_right_text_layout, parent, false));
        } else if(viewType == RIGHT_IMAGE_VIEW){
            return new RightImageView(LayoutInflater.from(mContext).inflate(R.layout.chat_right_image_layout, parent, false));
        } else if(viewType == LEFT_IMAGE_VIEW){
            return new LeftImageView(LayoutInflater.from(mContext).inflate(R.layout.chat_left_image_layout, parent, false));
        }
        // Falls back to the left image layout for any other view type. getItemViewType only ever
        // returns the four handled ids.
        return new LeftImageView(LayoutInflater.from(mContext).inflate(R.layout.chat_left_image_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ReservationRecordRep.ReservationRecordItem recordItem = mReservationRecordRep.data.items.get(position);
        if(holder instanceof LeftTextView){
            ((LeftTextView) holder).mMsg.setText(recordItem.msg);
            ImageUtils.loadImageView(mContext, recordItem.msg_avatar, ((LeftTextView) holder).mHead);
            // Visibility is set in both branches because holders are recycled. A row reused from a
            // translated message must hide its old translation line.
            if(TextUtils.isEmpty(recordItem.msg_translate)){
                ((LeftTextView) holder).mTranslateMsg.setVisibility(View.GONE);
            } else {
                ((LeftTextView) holder).mTranslateMsg.setVisibility(View.VISIBLE);
                ((LeftTextView) holder).mTranslateMsg.setText(recordItem.msg_translate);
            }
        } else if(holder instanceof RightTextView){
            ((RightTextView) holder).mMsg.setText(recordItem.msg);
            ImageUtils.loadImageView(mContext, recordItem.msg_avatar, ((RightTextView) holder).mHead);
            if(TextUtils.isEmpty(recordItem.msg_translate)){
                ((RightTextView) holder).mTranslateMsg.setVisibility(View.GONE);
            } else {
                ((RightTextView) holder).mTranslateMsg.setVisibility(View.VISIBLE);
                ((RightTextView) holder).mTranslateMsg.setText(recordItem.msg_translate);
            }
        } else if(holder instanceof RightImageView){
            ImageUtils.loadImageView(mContext, recordItem.msg_avatar, ((RightImageView) holder).mHead);
            // For image messages, msg holds the image source rather than text.
            ImageUtils.loadImageView(mContext, recordItem.msg, ((RightImageView) holder).mImg);
        } else if(holder instanceof LeftImageView){
            ImageUtils.loadImageView(mContext, recordItem.msg_avatar, ((LeftImageView) holder).mHead);
            ImageUtils.loadImageView(mContext, recordItem.msg, ((LeftImageView) holder).mImg);
        }
    }


    @Override
    public int getItemCount() {
        return mReservationRecordRep == null ? 0 : mReservationRecordRep.data.items.size();
    }

    /**
     * Each holder looks up only the views its layout has. All four layouts use the id head; text
     * layouts add msg and translate_msg, and image layouts add image.
     */
    class LeftTextView extends RecyclerView.ViewHolder {
        ImageView mHead;
        TextView mMsg;
        TextView mTranslateMsg;
        public LeftTextView(View itemView) {
            super(itemView);
            mHead = (ImageView) itemView.findViewById(R.id.head);
            mMsg = (TextView) itemView.findViewById(R.id.msg);
            mTranslateMsg = (TextView) itemView.findViewById(R.id.translate_msg);
        }
    }

    class RightTextView extends RecyclerView.ViewHolder {
        TextView mMsg;
        TextView mTranslateMsg;
        ImageView mHead;
        public RightTextView(View itemView) {
            super(itemView);
            mMsg = (TextView) itemView.findViewById(R.id.msg);
            mTranslateMsg = (TextView) itemView.findViewById(R.id.translate_msg);
            mHead = (ImageView) itemView.findViewById(R.id.head);
        }
    }

    class RightImageView extends RecyclerView.ViewHolder {
        ImageView mImg;
        ImageView mHead;
        public RightImageView(View itemView) {
            super(itemView);
            mImg = (ImageView) itemView.findViewById(R.id.image);
            mHead = (ImageView) itemView.findViewById(R.id.head);
        }
    }

    class LeftImageView extends RecyclerView.ViewHolder {
        ImageView mHead;
        ImageView mImg;
        public LeftImageView(View itemView) {
            super(itemView);
            mHead = (ImageView) itemView.findViewById(R.id.head);
            mImg = (ImageView) itemView.findViewById(R.id.image);
        }
    }
}
