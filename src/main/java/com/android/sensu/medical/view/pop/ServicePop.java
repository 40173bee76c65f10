/*
 * Drops down a three-choice service filter below an anchor view and reports the choice as an order
 * type code. The caller's current code, "1", "2" or "3", decides which label is shown selected.
 * Tapping a label sends that label's code to the listener and closes the popup. The mapping
 * between labels and codes appears in both onBindViewHolder and the item click handler and is
 * keyed on the label text, so the types array and both branches have to change together.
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
import com.android.sensu.medical.widget.GridSpacingItemLRDecoration;

public class ServicePop extends PopupWindow implements View.OnClickListener {

    private Context mContext;
    private OnServiceSelectListener mOnCountrySelectListener;

    /**
     * Labels in display order; it is their text, not their position, that maps each one to a code.
     */
    String[] types = new String[]{"全部","视频咨询","线下服务"};
    private String mType;

    public ServicePop(Context context,String type,OnServiceSelectListener onCountrySelectListener) {

        this.mContext = context;
        this.mType = type;
        this.mOnCountrySelectListener = onCountrySelectListener;

        View view = LayoutInflater.from(context).inflate(R.layout.department_pop, null);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        CustomGridLayoutManager manager = new CustomGridLayoutManager(context, 3);
        manager.setScrollEnabled(false);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new GridSpacingItemLRDecoration(3, 50, 50, true));
        recyclerView.setAdapter(new DepartmentAdapter());

        view.findViewById(R.id.bottom_view).setOnClickListener(this);

        setContentView(view);
        setFocusable(true);
        setOutsideTouchable(true);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Width fills the screen and height wraps the grid; showAsDropDown overrides the height on
        // API 24 only.
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void showAsDropDown(View anchor) {
        // On API 24 the drop-down height must be limited to the space below the anchor
        if (Build.VERSION.SDK_INT == 24) {
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            // This is the space from the anchor's bottom edge to the bottom of the screen; for
            // example, a 1920-pixel display with the anchor ending at y=400 gives a height of
            // 1520.
            int h = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            setHeight(h);
        }
        super.showAsDropDown(anchor);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.bottom_view:
                this.dismiss();
                break;
        }
    }

    class DepartmentAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            return new ChildViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_department_pop, null));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            ChildViewHolder childviewHolder = (ChildViewHolder) holder;
            childviewHolder.mName.setText(types[position]);

            // A type code outside "1" to "3" matches no branch, so this bind sets no label's
            // selected state.
            if (mType.equals("1")){
                if (types[position].equals("全部")){
                    childviewHolder.mName.setSelected(true);
                }else {
                    childviewHolder.mName.setSelected(false);
                }
            }else if (mType.equals("2")){
                if (types[position].equals("视频咨询")){
                    childviewHolder.mName.setSelected(true);
                }else {
                    childviewHolder.mName.setSelected(false);
                }
            }else if (mType.equals("3")){
                if (types[position].equals("线下服务")){
                    childviewHolder.mName.setSelected(true);
                }else {
                    childviewHolder.mName.setSelected(false);
                }
            }

            childviewHolder.mName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Converts the tapped label back to its code, so 视频咨询 gives "2"; the popup
                    // dismisses after the listener call.
                    if (types[position].equals("全部")){
                        mOnCountrySelectListener.onServiceSelect("1");
                    }else if (types[position].equals("视频咨询")){
                        mOnCountrySelectListener.onServiceSelect("2");
                    }else if (types[position].equals("线下服务")){
                        mOnCountrySelectListener.onServiceSelect("3");
                    }
                    ServicePop.this.dismiss();
                }
            });

        }

        @Override
        public int getItemCount() {
            // types is assigned at construction, so this returns 3.
            return types == null ? 0 : types.length;
        }

        class ChildViewHolder extends RecyclerView.ViewHolder {

            TextView mName;

            public ChildViewHolder(View itemView) {
                super(itemView);
                mName = (TextView) itemView.findViewById(R.id.name);
            }
        }
    }

    public interface OnServiceSelectListener{

        void onServiceSelect(String orderType);
    }
}
