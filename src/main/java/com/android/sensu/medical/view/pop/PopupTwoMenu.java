/*
 * Two-level drop-down menu: a left list of top-level items of type M, and a right list showing the
 * children of the highlighted top-level item. setData fills the left list and, if nothing is
 * highlighted yet, highlights its first item so the right list has content. Both adapters read the
 * shared fields mCurrentMainSelected and mCurrentSubSelected. A tap on either list updates those
 * fields, redraws, and may report to the listener and dismiss. getMainId and getSubId give the
 * current choice afterwards.
 */
package com.android.sensu.medical.view.pop;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.sensu.medical.R;

import java.util.List;

/**
 * Each item type supplies its own name, id and child list through PopupTwoData, and its children
 * are of the same type M.
 */
public class PopupTwoMenu<M extends PopupTwoMenu.PopupTwoData<M>> extends PopupWindow implements View.OnClickListener {
    private Context mContext;
    private List<M> mMainData;
    /**
     * Highlighted left-hand item; the right list is always built from its children.
     */
    private M mCurrentMainSelected;
    /**
     * Last tapped right-hand item, compared by id when binding. It is kept when the left-hand item
     * changes.
     */
    private M mCurrentSubSelected;
    private OnPopupTwoMenuSelectListener mOnCountrySelectListener;



    public PopupTwoMenu(Context context, OnPopupTwoMenuSelectListener onCountrySelectListener) {
        mContext = context;
        mOnCountrySelectListener = onCountrySelectListener;
        View view = LayoutInflater.from(context).inflate(R.layout.country_and_city_pop, null);
        RecyclerView mainRe = view.findViewById(R.id.recycler);
        mainRe.setLayoutManager(new LinearLayoutManager(mContext));
        mainRe.setAdapter(new MainAdapter());
        mainRe.setHasFixedSize(false);

        // mSubAdapter is already non-null here: its field initializer runs before the constructor
        // body, even though it is declared further down.
        subRe = view.findViewById(R.id.recycler_sub);
        LinearLayoutManager linearLayoutManager =  new LinearLayoutManager(mContext);
        subRe.setLayoutManager(linearLayoutManager);
        subRe.setHasFixedSize(false);
        subRe.setAdapter(mSubAdapter);


        view.findViewById(R.id.bottom_view).setOnClickListener(this);
        setContentView(view);
        setFocusable(true);
        setOutsideTouchable(true);
        //默认尺寸 宽度铺满
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setData(List<M> data) {
        mMainData = data;
        // Auto-selection happens only while nothing is highlighted. A later call keeps the
        // existing highlight even if that item is not in the new list.
        if (mMainData != null && mMainData.size() > 0 && mCurrentMainSelected == null) {
            mCurrentMainSelected = mMainData.get(0);
            mSubAdapter.notifyDataSetChanged();
        }
        ((RecyclerView) getContentView().findViewById(R.id.recycler)).getAdapter().notifyDataSetChanged();
    }

    @Override
    public void showAsDropDown(View anchor) {
        // On API level 24 only, the height is set to the space from the anchor's visible bottom
        // edge to the bottom of the display before the menu is shown.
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


    /**
     * True once setData has received a non-null list, even an empty one.
     */
    public boolean haveData() {
        return mMainData != null;
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        super.showAsDropDown(anchor, xoff, yoff, gravity);
    }

    public int getMainId() {
        // Falls back to 1 when nothing is highlighted.
        return mCurrentMainSelected == null ? 1 : mCurrentMainSelected.getId();
    }

    public int getSubId() {
        // A highlighted item with an empty, non-null child list reports its own id as the sub id;
        // for example, item 5 with no children gives 5. A null child list skips this branch, so
        // the result is the last sub selection's id, or 1 if there is none.
        if (mCurrentMainSelected != null && mCurrentMainSelected.getSubList() != null && mCurrentMainSelected.getSubList().size() == 0){
            return  mCurrentMainSelected.getId();
        }
       return mCurrentSubSelected == null ? 1 : mCurrentSubSelected.getId();
    }


    class MainAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ChildViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_pop_two, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ChildViewHolder childViewHolder = (ChildViewHolder) holder;
            // Selection is matched by id, so a different object with an equal id is also
            // highlighted.
            final M data = mMainData.get(position);
            childViewHolder.mName.setText(data.getName());
            if (mCurrentMainSelected != null) {
                if (mCurrentMainSelected.getId() == data.getId()) {
                    childViewHolder.mName.setSelected(true);
                    childViewHolder.itemView.setSelected(true);
                    childViewHolder.imageView.setVisibility(View.VISIBLE);
                } else {
                    childViewHolder.mName.setSelected(false);
                    childViewHolder.itemView.setSelected(false);
                    childViewHolder.imageView.setVisibility(View.GONE);
                }

            } else {
                childViewHolder.mName.setSelected(false);
            }

            // The item is stored in the tag and read back on click, instead of using the bound
            // position.
            childViewHolder.mName.setTag(data);

            childViewHolder.mName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCurrentMainSelected = (M) v.getTag();
                    notifyDataSetChanged();
                    // An item without children is a final choice: it is reported with a null sub
                    // item and the popup closes. Otherwise the right list is redrawn to show its
                    // children and the popup stays open.
                    if (mCurrentMainSelected.getSubList() == null || mCurrentMainSelected.getSubList().size() == 0){
                        if (mOnCountrySelectListener != null) {
                            mOnCountrySelectListener.onSelect(mCurrentMainSelected, null);
                        }
                        dismiss();
                    }else {
                        mSubAdapter.notifyDataSetChanged();
                    }
                }
            });


        }

        @Override
        public int getItemCount() {
            return mMainData == null ? 0 : mMainData.size();
        }

    }

    RecyclerView subRe;
    SubAdapter mSubAdapter = new SubAdapter();
    class SubAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ChildSecViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_pop_two_second, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ChildSecViewHolder childViewHolder = (ChildSecViewHolder) holder;
            // Reads the highlighted item's children. getItemCount returns 0 when there is no
            // highlighted item or its child list is null, so binding never reaches this line in
            // those cases.
            final M subData = (M) mCurrentMainSelected.getSubList().get(position);
            childViewHolder.mName.setText(subData.getName());
            if (mCurrentSubSelected != null) {
                if (mCurrentSubSelected.getId() == subData.getId()) {
                    childViewHolder.mName.setSelected(true);
                } else {
                    childViewHolder.mName.setSelected(false);
                }
            } else {
                childViewHolder.mName.setSelected(false);
            }


            // A tap on the v_click view records the child, redraws, and reports both levels. The
            // popup is dismissed even without a listener, but then the choice is not recorded.
            childViewHolder.click.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnCountrySelectListener != null) {
                        mCurrentSubSelected = (M) mCurrentMainSelected.getSubList().get(position);
                        notifyDataSetChanged();
                        mOnCountrySelectListener.onSelect(mCurrentMainSelected, mCurrentSubSelected);
                    }
                    dismiss();
                }
            });


        }

        @Override
        public int getItemCount() {
            return mCurrentMainSelected == null || mCurrentMainSelected.getSubList() == null ? 0 : mCurrentMainSelected.getSubList().size();
        }

    }


    class ChildViewHolder extends RecyclerView.ViewHolder {

        TextView mName;
        ImageView imageView;

        public ChildViewHolder(View itemView) {
            super(itemView);
            mName = itemView.findViewById(R.id.name);
            imageView = itemView.findViewById(R.id.icon);
        }
    }


    class ChildSecViewHolder extends RecyclerView.ViewHolder {

        TextView mName;
        View click;

        public ChildSecViewHolder(View itemView) {
            super(itemView);
            mName = itemView.findViewById(R.id.name);
            click = itemView.findViewById(R.id.v_click);
        }
    }

    /**
     * Main and sub items are passed as chosen; sub is null when a top-level item without children
     * was tapped.
     */
    public interface OnPopupTwoMenuSelectListener<M> {
        void onSelect(M mainSelected, M subSelected);

    }


    /**
     * A null or empty getSubList makes an item a direct choice on click. getSubId returns the
     * item's own id only for the empty case.
     */
    public interface PopupTwoData<S extends PopupTwoData> {
        String getName();

        int getId();

        List<S> getSubList();  //这里如果返回空会自动过滤。因为有可能有两级数据  有可能只有一级数据 两级的处理
    }

}
