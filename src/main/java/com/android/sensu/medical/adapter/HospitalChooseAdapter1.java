/*
 * Shows the child entries of one hospital search result as a tappable list in which a tap leaves
 * only the tapped entry marked as selected. setHospitalSearchRep swaps in the data and redraws,
 * and each row binds its title and the entry's mIsSelect flag. A tap clears every flag, tells the
 * registered listener about the tapped entry, marks that entry and redraws all rows. The selection
 * is stored on the data objects themselves, so it survives view recycling and later rebinds.
 */
package com.android.sensu.medical.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.sensu.medical.R;
import com.android.sensu.medical.response.HospitalSearchRep;

public class HospitalChooseAdapter1 extends RecyclerView.Adapter {
    private Context mContext;
    /**
     * Source of every row. While it is null the list shows nothing, and once set its child list is
     * read directly by position.
     */
    private HospitalSearchRep.HospitalSearchData mHospitalSearchData;

    public HospitalChooseAdapter1(Context context) {
        mContext = context;
    }
    public void setHospitalSearchRep(HospitalSearchRep.HospitalSearchData hospitalSearchData){
        mHospitalSearchData = hospitalSearchData;
        notifyDataSetChanged();
    }

    /**
     * Empties the child list in place without asking for a redraw, so callers must trigger one
     * themselves, for example through setHospitalSearchRep.
     */
    public void clear() {
        if (mHospitalSearchData != null) {
            mHospitalSearchData.child.clear();
        }
    }

    /**
     * Optional. When it is null, a tap only updates the selection.
     */
    private OnAreaSelectListener mOnAreaSelectListener;

    public void setOnAreaSelectListener(OnAreaSelectListener onAreaSelectListener) {
        mOnAreaSelectListener = onAreaSelectListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        return new ChildViewHolder(LayoutInflater.from(mContext).inflate(R.layout.hospital_choose_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ChildViewHolder viewHolder = (ChildViewHolder) holder;
        final HospitalSearchRep.HospitalSearchChild hospitalSearchChild = mHospitalSearchData.child.get(position);
        viewHolder.mName.setText(hospitalSearchChild.title);
        // The view's selected state comes from the stored flag, so a recycled view shows the state
        // of the entry it now holds.
        viewHolder.mName.setSelected(hospitalSearchChild.mIsSelect);
        viewHolder.mName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing first keeps a single selection: with A selected and B tapped, A becomes
                // false and then B becomes true.
                reset();
                if (mOnAreaSelectListener != null)
                    mOnAreaSelectListener.onAreaSelect(hospitalSearchChild);
                viewHolder.mName.setSelected(true);
                hospitalSearchChild.mIsSelect = true;
                // Rebinds every row, so a previously selected row that is still on screen drops
                // its selected look.
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Clears the selection flag on every child. It is only reached from a bound row, so data is
     * present by then.
     */
    private void reset() {
        for (HospitalSearchRep.HospitalSearchChild child : mHospitalSearchData.child) {
            child.mIsSelect = false;
        }
    }

    @Override
    public int getItemCount() {
        return mHospitalSearchData == null ? 0 : mHospitalSearchData.child.size();
    }

    class ChildViewHolder extends RecyclerView.ViewHolder {
        TextView mName;

        public ChildViewHolder(View itemView) {
            super(itemView);
            mName = (TextView) itemView.findViewById(R.id.name);
        }
    }

    public interface OnAreaSelectListener {
        void onAreaSelect(HospitalSearchRep.HospitalSearchChild hospitalSearchChild);
    }
}
