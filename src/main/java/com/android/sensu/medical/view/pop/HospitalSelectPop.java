/*
 * Full-screen two-column region picker. The left list shows the entries of a HospitalSearchRep,
 * and choosing one fills the right list with that entry's children. The two selection callbacks
 * write into mHospitalSearchData and mHospitalSearchChild, and the confirm button later reads them
 * to report one id and title. Reset only forwards to the listener, and the bottom area closes the
 * popup.
 */
package com.android.sensu.medical.view.pop;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.android.sensu.medical.R;
import com.android.sensu.medical.adapter.HospitalChooseAdapter;
import com.android.sensu.medical.adapter.HospitalChooseAdapter1;
import com.android.sensu.medical.response.HospitalSearchRep;
import com.android.sensu.medical.utils.PromptUtils;

public class HospitalSelectPop extends PopupWindow implements View.OnClickListener {

    private HospitalChooseAdapter mHospitalChooseAdapter;
    private HospitalChooseAdapter1 mHospitalChooseAdapter1;
    private OnRegionSelectListener mOnRegionSelectListener;


    /**
     * Current left-hand choice; null until the first tap.
     */
    private HospitalSearchRep.HospitalSearchData mHospitalSearchData;
    /**
     * Current right-hand choice, or null.
     */
    private HospitalSearchRep.HospitalSearchChild mHospitalSearchChild;

    public HospitalSelectPop(Context context, HospitalSearchRep hospitalSearchRep, OnRegionSelectListener onRegionSelectListener) {
        mOnRegionSelectListener = onRegionSelectListener;
        View view = LayoutInflater.from(context).inflate(R.layout.pop_hospital_select, null);

        RecyclerView countryRecycler = view.findViewById(R.id.country_recycler);
        countryRecycler.setLayoutManager(new LinearLayoutManager(context));
        mHospitalChooseAdapter = new HospitalChooseAdapter(context);
        mHospitalChooseAdapter.setHospitalSearchRep(hospitalSearchRep);
        countryRecycler.setAdapter(mHospitalChooseAdapter);

        RecyclerView areaRecycler = view.findViewById(R.id.area_recycle);
        areaRecycler.setLayoutManager(new LinearLayoutManager(context));
        mHospitalChooseAdapter1 = new HospitalChooseAdapter1(context);
        areaRecycler.setAdapter(mHospitalChooseAdapter1);

        mHospitalChooseAdapter.setOnCountrySelectListener(new HospitalChooseAdapter.OnCountrySelectListener() {
            @Override
            public void onCountrySelect(HospitalSearchRep.HospitalSearchData hospitalSearchData) {
                mHospitalSearchData = hospitalSearchData;
                // Cleared before the right list is refilled, because the old child belongs to a
                // different parent and must not be reported with the new one.
                mHospitalSearchChild = null;
                mHospitalChooseAdapter1.setHospitalSearchRep(hospitalSearchData);

            }
        });

        mHospitalChooseAdapter1.setOnAreaSelectListener(new HospitalChooseAdapter1.OnAreaSelectListener() {
            @Override
            public void onAreaSelect(HospitalSearchRep.HospitalSearchChild hospitalSearchChild) {
                mHospitalSearchChild = hospitalSearchChild;
            }
        });


        view.findViewById(R.id.reset).setOnClickListener(this);
        view.findViewById(R.id.sure).setOnClickListener(this);
        view.findViewById(R.id.bottom_view).setOnClickListener(this);
        setContentView(view);
        setFocusable(true);
        setOutsideTouchable(true);
        //默认尺寸 全屏展示
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.bottom_view) {
            dismiss();

        } else if (i == R.id.reset) {
            // Reset only notifies the listener. The stored selections and both lists stay as they
            // are.
            if (mOnRegionSelectListener != null) {
                mOnRegionSelectListener.onReset();
            }

        } else if (i == R.id.sure) {
            // Confirm needs at least one choice. Without one, a toast asks the user to choose and
            // the popup stays open.
            if (mHospitalSearchChild == null && mHospitalSearchData == null) {
                PromptUtils.showToast("请选择");
                return;
            }
            String id;
            String name;
            // A child choice wins over its parent. Picking a region and then one of its sub-areas
            // reports the sub-area's id and title; picking only the region reports the region's.
            if (mHospitalSearchChild == null) {
                id = mHospitalSearchData.id;
                name = mHospitalSearchData.title;
            } else {
                id = mHospitalSearchChild.id;
                name = mHospitalSearchChild.title;
            }
            // Without a listener the confirmed choice is dropped and the popup stays open.
            if (mOnRegionSelectListener != null) {
                mOnRegionSelectListener.onRegionSelect(id, name);
                dismiss();
            }

        }
    }


    public interface OnRegionSelectListener {
        void onRegionSelect(String id, String name);

        void onReset();
    }

}
