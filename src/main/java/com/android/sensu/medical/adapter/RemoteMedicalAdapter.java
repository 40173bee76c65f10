/*
 * Lists booked remote sessions from a BoardRoomRep, one row per entry in its data list. Each row
 * shows the goods name and the start time. It also compares the current time with begin_times to
 * show either an enter button or a not-started label. Tapping enter starts VideoChatViewActivity
 * with the entry's numbers as the channel.
 */
package com.android.sensu.medical.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.sensu.medical.R;
import com.android.sensu.medical.activity.VideoChatViewActivity;
import com.android.sensu.medical.response.BoardRoomRep;
import com.android.sensu.medical.utils.DateFormatUtils;

public class RemoteMedicalAdapter extends RecyclerView.Adapter{
    private Context mContext;
    /**
     * Replaced as a whole by setBoardRoomRep.
     */
    private BoardRoomRep mBoardRoomRep;
    public RemoteMedicalAdapter(Context context){
        this.mContext = context;
    }
    public void setBoardRoomRep(BoardRoomRep boardRoomRep){
        this.mBoardRoomRep = boardRoomRep;
        notifyDataSetChanged();
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.remote_medical_item, null);
        ChildViewHolder childViewHolder = new ChildViewHolder(view);
        return childViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChildViewHolder childViewHolder = (ChildViewHolder)holder;
        final BoardRoomRep.BoardRoomData boardRoomData = mBoardRoomRep.data.get(position);
        childViewHolder.mGoodsName.setText(boardRoomData.order.goods_name);
        // A fixed label followed by the start time, formatted to the minute.
        childViewHolder.mTimes.setText("预约时间:"+DateFormatUtils.getDateToSimpleString("yyyy-MM-dd HH:mm",boardRoomData.begin_times));
        // Both values are Unix seconds; dividing currentTimeMillis by 1000 matches the unit of
        // begin_times.
        long now = System.currentTimeMillis() / 1000;
        // begin_times must be numeric text, or parseLong throws NumberFormatException.
        long begin = Long.parseLong(boardRoomData.begin_times);
        // A strict test: with begin 1000, now 1001 shows the enter button, but now 1000 still
        // shows not-started. The state is worked out only when the row is bound and changes on the
        // next rebind.
        if(now > begin){
            childViewHolder.mIntoRemote.setVisibility(View.VISIBLE);
            childViewHolder.mNoStart.setVisibility(View.GONE);
        }else{
            childViewHolder.mIntoRemote.setVisibility(View.GONE);
            childViewHolder.mNoStart.setVisibility(View.VISIBLE);
        }
        // The listener is set whatever the visibility; a GONE view receives no clicks.
        childViewHolder.mIntoRemote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast needs the adapter's Context to be an Activity for the slide-in
                // transition.
                mContext.startActivity(new Intent(mContext, VideoChatViewActivity.class)
                            .putExtra("channel",boardRoomData.numbers));
                ((Activity) mContext).overridePendingTransition(R.anim.in_right, R.anim.anim_no);
            }
        });
    }
    @Override
    public int getItemCount() {
        // Zero until a response has been set.
        return mBoardRoomRep == null ? 0:mBoardRoomRep.data.size();
    }
    class ChildViewHolder extends RecyclerView.ViewHolder{
        TextView mNoStart;
        TextView mIntoRemote;
        TextView mGoodsName;
        TextView mTimes;
        public ChildViewHolder(View view){
            super(view);
            mNoStart = view.findViewById(R.id.no_start);
            mIntoRemote = view.findViewById(R.id.into);
            mGoodsName = view.findViewById(R.id.goods_name);
            mTimes = view.findViewById(R.id.times);
        }
    }
}
