/*
 * Shows a full-width drop-down grid of departments taken from a DepartmentListRep and reports the
 * tapped one to an OnDepartmentSelectListener. The constructor stores the list, the current
 * department and the listener, then builds the grid, whose adapter reads those fields while
 * binding. The cell whose id matches the current department is drawn as selected. Tapping a cell
 * hands its department to the listener and closes the popup. On API level 24 the drop-down height
 * is fixed before the popup is shown.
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
import com.android.sensu.medical.response.DepartmentListRep;
import com.android.sensu.medical.widget.GridSpacingItemLRDecoration;

public class DepartmentPop extends PopupWindow implements View.OnClickListener {

    private Context mContext;
    private DepartmentListRep mDepartmentRep;
    /**
     * Department drawn as selected; may be null, and then no cell is highlighted.
     */
    private DepartmentListRep.DepartmentItem mDepartmentParent;
    private OnDepartmentSelectListener mOnDepartmentSelectListener;

    public DepartmentPop(Context context, DepartmentListRep departmentListRep, DepartmentListRep.DepartmentItem departmentItem, OnDepartmentSelectListener onDepartmentSelectListener) {
        mContext = context;
        mDepartmentRep = departmentListRep;
        mDepartmentParent = departmentItem;
        mOnDepartmentSelectListener = onDepartmentSelectListener;
        // Inflated without a parent, so the root's layout parameters are ignored and the popup's
        // size comes only from setWidth and setHeight below.
        View view = LayoutInflater.from(mContext).inflate(R.layout.department_pop, null);

        RecyclerView recyclerView = view.findViewById(R.id.recycler);
        CustomGridLayoutManager gridLayoutManager = new CustomGridLayoutManager(context, 3);
        gridLayoutManager.setScrollEnabled(false);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new GridSpacingItemLRDecoration(3, 50, 50, true));
        DepartmentAdapter adapter = new DepartmentAdapter();
        recyclerView.setAdapter(adapter);

        // Tapping the bottom_view area closes the popup through onClick.
        view.findViewById(R.id.bottom_view).setOnClickListener(this);

        setContentView(view);
        // Being focusable and outside-touchable lets the back key or a touch outside the window
        // dismiss the popup.
        setFocusable(true);
        setOutsideTouchable(true);
        //默认尺寸 宽度铺满
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void showAsDropDown(View anchor) {
        // On API level 24 only, the height becomes the space between the anchor's visible bottom
        // edge and the bottom of the display. For example, a 1920-pixel display with the anchor
        // ending at y=300 gives 1620. Other versions keep WRAP_CONTENT.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            int h = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            setHeight(h);
        }
        super.showAsDropDown(anchor);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.bottom_view) {
            dismiss();

        }
    }

    class DepartmentAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ChildViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_department_pop, null));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ChildViewHolder childViewHolder = (ChildViewHolder) holder;
            // Each cell binds the entry at its adapter position in mDepartmentRep.data. The
            // selected state is set in every branch, so a recycled cell does not keep an earlier
            // highlight.
            DepartmentListRep.DepartmentItem departmentParent = mDepartmentRep.data.get(position);
            childViewHolder.mName.setText(departmentParent.title);
            if (mDepartmentParent != null) {
                if (mDepartmentParent.id.equals(departmentParent.id)) {
                    childViewHolder.mName.setSelected(true);
                } else {
                    childViewHolder.mName.setSelected(false);
                }
            } else {
                childViewHolder.mName.setSelected(false);
            }


            // The click listener captures this cell's department. When no listener was given, a
            // tap does nothing at all, not even dismiss.
            childViewHolder.mName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnDepartmentSelectListener != null) {
                        mOnDepartmentSelectListener.onDepartmentSelect(departmentParent);
                        dismiss();
                    }
                }
            });


        }

        @Override
        public int getItemCount() {
            // A null response gives an empty grid.
            return mDepartmentRep == null ? 0 : mDepartmentRep.data.size();
        }

        class ChildViewHolder extends RecyclerView.ViewHolder {

            TextView mName;

            public ChildViewHolder(View itemView) {
                super(itemView);
                mName = itemView.findViewById(R.id.name);
            }
        }
    }

    public interface OnDepartmentSelectListener {
        void onDepartmentSelect(DepartmentListRep.DepartmentItem departmentItem);
    }

}
