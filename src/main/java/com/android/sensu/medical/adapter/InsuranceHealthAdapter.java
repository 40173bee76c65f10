/*
 * Builds an expandable list of fixed shape, three groups of four children each, with no data
 * behind it: getGroup and getChild return null and every id is 0. Group and child views are
 * recycled through a holder stored in the view's tag. Each child row opens
 * InsuranceDetailActivity, and only the last child of a group shows its group_space view.
 */
package com.android.sensu.medical.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sensu.medical.R;
import com.android.sensu.medical.activity.InsuranceDetailActivity;

public class InsuranceHealthAdapter extends BaseExpandableListAdapter {
    private Context mContext;

    public InsuranceHealthAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getGroupCount() {
        // With every group expanded, three groups of four children give 12 child rows.
        return 3;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return 4;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        // Every id is 0, so the ids cannot be stable and this reports false.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder groupViewHolder;
        // Inflates and looks up the views once, then stores the holder in the tag. A reused view
        // gets its holder back from that tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.insurance_health_group_item, parent, false);
            groupViewHolder = new GroupViewHolder();
            groupViewHolder.mGroupName = convertView.findViewById(R.id.group_name);
            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder childViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.insurance_health_child_item, parent, false);
            childViewHolder = new ChildViewHolder();
            childViewHolder.mGroupSpace = convertView.findViewById(R.id.group_space);
            childViewHolder.mItem = convertView.findViewById(R.id.item);
            convertView.setTag(childViewHolder);
        } else {
            childViewHolder = (ChildViewHolder) convertView.getTag();
        }
        // The listener is set again on every call, so a recycled view always carries one.
        childViewHolder.mItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, InsuranceDetailActivity.class));
                ((Activity) mContext).overridePendingTransition(R.anim.in_right, R.anim.anim_no);
            }
        });

        // Visibility is set in both branches because a recycled view may come from a different
        // child. For example, a view used by the last child (visible) and then reused for the
        // first child must be hidden again.
        if (isLastChild) {
            childViewHolder.mGroupSpace.setVisibility(View.VISIBLE);
        } else {
            childViewHolder.mGroupSpace.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children report as not selectable, and taps are handled by the listener on mItem
        // instead.
        return false;
    }

    class GroupViewHolder {
        TextView mGroupName;
    }

    class ChildViewHolder {
        View mGroupSpace;
        LinearLayout mItem;
    }
}
