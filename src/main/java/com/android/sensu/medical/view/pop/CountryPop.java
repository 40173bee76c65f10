/*
 * A full-width dropdown popup that lists nations from a DoctorNationalRep in a three-column grid
 * and highlights the currently chosen one by id. Tapping an entry stores it as the new selection,
 * refreshes the grid, reports it to the listener and dismisses the popup. Tapping bottom_view
 * dismisses the popup without a choice. On API 24 the popup height is fixed to the space below the
 * anchor before it is shown.
 */
package com.android.sensu.medical.view.pop;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.sensu.medical.R;
import com.android.sensu.medical.manager.CustomGridLayoutManager;
import com.android.sensu.medical.response.DoctorNationalRep;
import com.android.sensu.medical.widget.GridSpacingItemLRDecoration;

public class CountryPop extends PopupWindow implements View.OnClickListener{
    /**
     * The current selection, compared by id against each row; null means nothing is highlighted.
     */
    private DoctorNationalRep.DoctorNationalData mDoctorNationalData;

    public interface OnCountrySelectListener{
        void onDepartmentSelect(DoctorNationalRep.DoctorNationalData doctorNationalData);
    }
    private Context mContext;
    private DoctorNationalRep mDoctorNationalRep;
    private OnCountrySelectListener mOnCountrySelectListener;
    /**
     * The rep is read on each bind, so its data list must stay non-null while the popup is
     * showing.
     */
    public CountryPop(Context context, DoctorNationalRep doctorDepartmentRep,DoctorNationalRep.DoctorNationalData doctorNationalData, OnCountrySelectListener onCountrySelectListener){
        mContext = context;
        mOnCountrySelectListener = onCountrySelectListener;
        mDoctorNationalRep = doctorDepartmentRep;
        mDoctorNationalData = doctorNationalData;
        View view = LayoutInflater.from(mContext).inflate(R.layout.department_pop, null);
        RecyclerView recyclerView = (RecyclerView)view.findViewById(R.id.recycler);

        // Three columns with scrolling turned off, so the grid lays out every entry at full
        // height.
        CustomGridLayoutManager customGridLayoutManager = new CustomGridLayoutManager(mContext, 3);
        customGridLayoutManager.setScrollEnabled(false);

        recyclerView.setLayoutManager(customGridLayoutManager);
        // The spacing decoration uses the same span count of 3 as the layout manager; the two must
        // match for spacing per column to be right.
        recyclerView.addItemDecoration(new GridSpacingItemLRDecoration(3, 50, 50, true));
        recyclerView.setAdapter(new DepartmentAdapter());

        view.findViewById(R.id.bottom_view).setOnClickListener(this);

        setContentView(view);

        // Being focusable and outside-touchable lets a tap outside the popup dismiss it.
        setFocusable(true);
        setOutsideTouchable(true);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void showAsDropDown(View anchor) {
        // On API 24 only, the height is set to the screen height minus the anchor's visible
        // bottom. For example, 1920 − 300 gives 1620 px. This setHeight persists for later shows,
        // replacing WRAP_CONTENT.
        if (Build.VERSION.SDK_INT == 24) { // Android 7.0 特性的兼容
            Rect visibleFrame = new Rect();
            anchor.getGlobalVisibleRect(visibleFrame);
            int height = anchor.getResources().getDisplayMetrics().heightPixels
                    - visibleFrame.bottom;
            setHeight(height);
        }
        super.showAsDropDown(anchor);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bottom_view:
            {
                dismiss();
            }
            break;
        }
    }

    class DepartmentAdapter extends RecyclerView.Adapter{

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The item view is inflated with a null parent, so the row's root layout params come
            // from the layout manager rather than the XML.
            return new ChildViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_department_pop, null));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final ChildViewHolder childViewHolder = (ChildViewHolder)holder;
            childViewHolder.mName.setText(mDoctorNationalRep.data.get(position).title);
            // Every branch sets the selected state explicitly because recycled holders keep the
            // state of the row they last showed.
            if(mDoctorNationalData != null) {
                if(mDoctorNationalData.id.equals(mDoctorNationalRep.data.get(position).id)) {
                    childViewHolder.mName.setSelected(true);
                } else {
                    childViewHolder.mName.setSelected(false);
                }
            } else {
                childViewHolder.mName.setSelected(false);
            }
            childViewHolder.mName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener the selection is not updated or redrawn, but the popup
                    // still dismisses.
                    if(mOnCountrySelectListener != null) {
                        mDoctorNationalData = mDoctorNationalRep.data.get(position);
                        // The grid is refreshed before dismissal, so reopening the same popup
                        // instance shows the new highlight.
                        notifyDataSetChanged();
                        mOnCountrySelectListener.onDepartmentSelect(mDoctorNationalRep.data.get(position));
                    }
                    dismiss();
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null rep yields an empty grid; a non-null rep with a null data list would throw
            // here.
            return mDoctorNationalRep == null ? 0 : mDoctorNationalRep.data.size();
        }

        class ChildViewHolder extends RecyclerView.ViewHolder{
            TextView mName;
            public ChildViewHolder(View itemView) {
                super(itemView);

               mName = (TextView)itemView.findViewById(R.id.name);
            }
        }
    }
}
