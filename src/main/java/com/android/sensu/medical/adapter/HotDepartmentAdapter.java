/*
 * Lists hot departments as tiles showing an icon and a title. setDepartment replaces the list and
 * redraws. Tapping a tile opens FindDoctorActivity for that department's id, sliding in from the
 * right. The list is kept by reference, so later changes the caller makes to it appear on the next
 * redraw.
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

import com.android.sensu.medical.R;
import com.android.sensu.medical.activity.FindDoctorActivity;
import com.android.sensu.medical.image.ImageUtils;
import com.android.sensu.medical.response.DepartmentRep;

import java.util.List;

public class HotDepartmentAdapter extends RecyclerView.Adapter {
    private Context mContext;
    /**
     * Null until setDepartment is called, and the item count is zero until then.
     */
    private List<DepartmentRep.DepartmentChild> mHotDepartmentList;

    public HotDepartmentAdapter(Context context) {
        mContext = context;
    }

    public void setDepartment(List<DepartmentRep.DepartmentChild> departmentChildList) {
        mHotDepartmentList = departmentChildList;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChildViewHolder(LayoutInflater.from(mContext).inflate(R.layout.hot_department_item, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChildViewHolder viewHolder = (ChildViewHolder) holder;
        final DepartmentRep.DepartmentChild departmentChild = mHotDepartmentList.get(position);
        // Loading the icon is handed to ImageUtils, using the item's icon value and the holder's
        // image view.
        ImageUtils.loadImageCrop(mContext,departmentChild.icon,viewHolder.mDepartmentIcon);
        viewHolder.mDepartmentName.setText(departmentChild.title);

        viewHolder.mItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id travels as the "department_id" extra. The cast to Activity on the next
                // line requires the adapter to be built with an Activity context.
                mContext.startActivity(new Intent(mContext,FindDoctorActivity.class).putExtra("department_id",departmentChild.id));
                ((Activity) mContext).overridePendingTransition(R.anim.in_right,R.anim.anim_no);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mHotDepartmentList == null ? 0 : mHotDepartmentList.size();
    }

    class ChildViewHolder extends RecyclerView.ViewHolder {
        LinearLayout mItem;
        ImageView mDepartmentIcon;
        TextView mDepartmentName;

        public ChildViewHolder(View itemView) {
            super(itemView);
            // The whole tile container is the click target, not only the text.
            mItem =itemView.findViewById(R.id.item);
            mDepartmentIcon = itemView.findViewById(R.id.department_icon);
            mDepartmentName = itemView.findViewById(R.id.department_name);
        }
    }
}
