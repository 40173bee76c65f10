/*
 * Shows search groups by title as a single-choice list and reports the tapped group through
 * OnCountrySelectListener. Selection lives in each data object's mIsSelect flag. A tap clears
 * every group and child flag, calls the listener, then marks the tapped group and redraws. Unlike
 * the paged adapters, setHospitalSearchRep replaces the held response each time.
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

public class HospitalChooseAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private HospitalSearchRep mHospitalSearchRep;
    private OnCountrySelectListener mOnCountrySelectListener;

    public HospitalChooseAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Replaces and never appends; passing null shows no rows.
     */
    public void setHospitalSearchRep(HospitalSearchRep hospitalSearchRep) {
        this.mHospitalSearchRep = hospitalSearchRep;
        notifyDataSetChanged();
    }

    public void setOnCountrySelectListener(OnCountrySelectListener onCountrySelectListener) {
        this.mOnCountrySelectListener = onCountrySelectListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChildViewHolder(LayoutInflater.from(mContext).inflate(R.layout.hospital_choose_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ChildViewHolder viewHolder = (ChildViewHolder) holder;
        final HospitalSearchRep.HospitalSearchData hospitalSearchData = mHospitalSearchRep.data.get(position);
        viewHolder.mName.setText(hospitalSearchData.title);
        // The highlight comes from the data flag, so recycled rows show the current selection.
        viewHolder.mName.setSelected(hospitalSearchData.mIsSelect);
        viewHolder.mName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs after the flags are cleared and before the tapped group is
                // marked, so during the callback no group or child is marked selected.
                reset();
                if (mOnCountrySelectListener != null) {
                    mOnCountrySelectListener.onCountrySelect(hospitalSearchData);
                }
                // Marking the view directly shows the choice at once; the redraw then rebinds from
                // the flag set on the next line.
                viewHolder.mName.setSelected(true);
                hospitalSearchData.mIsSelect = true;
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Clears both group and child flags. It needs mHospitalSearchRep set and every group's child
     * list non-null, or it throws NullPointerException.
     */
    public void reset() {
        for (HospitalSearchRep.HospitalSearchData data : mHospitalSearchRep.data) {
            data.mIsSelect = false;
            for (HospitalSearchRep.HospitalSearchChild child : data.child) {
                child.mIsSelect = false;
            }
        }
    }

    @Override
    public int getItemCount() {
        return mHospitalSearchRep == null ? 0 : mHospitalSearchRep.data.size();
    }

    public interface OnCountrySelectListener {
        void onCountrySelect(HospitalSearchRep.HospitalSearchData hospitalSearchData);
    }

    class ChildViewHolder extends RecyclerView.ViewHolder {
        TextView mName;

        public ChildViewHolder(View itemView) {
            super(itemView);
            mName = (TextView) itemView.findViewById(R.id.name);
        }
    }
}
