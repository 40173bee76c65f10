/*
 * Shows a full-screen three-level region picker built from the region tree held in
 * RegionManager.sRegionRep, where each top-level entry holds a chinas list and each of those holds
 * another chinas list. Three wheels show the levels. Scrolling an upper wheel swaps the adapters
 * of the wheels below it and resets them to their first item, so the three wheel indices keep
 * pointing at one path through the tree. Confirming reports the selected node at each level to the
 * listener. The tree has to be loaded, with a first entry that has a first child, before the popup
 * is built.
 */
package com.android.sensu.medical.view.pop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.android.sensu.medical.R;
import com.android.sensu.medical.manager.RegionManager;
import com.android.sensu.medical.response.RegionRep;
import com.android.sensu.medical.widget.pickerview.adapter.ArrayWheelAdapter;
import com.android.sensu.medical.widget.pickerview.lib.WheelView;
import com.android.sensu.medical.widget.pickerview.listener.OnItemSelectedListener;

/**
 * <desc>
 * 地区选择弹窗
 */

public class RegionPop extends PopupWindow implements View.OnClickListener {

    private OnRegionSelectListener mOnRegionSelectListener;
    private WheelView wv_option1, wv_option2, wv_option3;

    public RegionPop(Context context, OnRegionSelectListener onRegionSelectListener) {
        this.mOnRegionSelectListener = onRegionSelectListener;

        View view = LayoutInflater.from(context).inflate(R.layout.address_choose_pop, null);
        view.findViewById(R.id.top).setOnClickListener(this);
        view.findViewById(R.id.sure).setOnClickListener(this);
        view.findViewById(R.id.cancel).setOnClickListener(this);
        wv_option1 = (WheelView) view.findViewById(R.id.options1);
        wv_option2 = (WheelView) view.findViewById(R.id.options2);
        wv_option3 = (WheelView) view.findViewById(R.id.options3);
        //init
        wv_option1.setCyclic(false);
        wv_option1.setTextSize(16F);
        wv_option2.setCyclic(false);
        wv_option2.setTextSize(16F);
        wv_option3.setCyclic(false);
        wv_option3.setTextSize(16F);

        // The initial adapters show the first top-level entry and its first child, matching the
        // wheels' starting positions.
        wv_option1.setAdapter(new ArrayWheelAdapter(RegionManager.sRegionRep.data));
        wv_option2.setAdapter(new ArrayWheelAdapter(RegionManager.sRegionRep.data.get(0).chinas));
        wv_option3.setAdapter(new ArrayWheelAdapter(RegionManager.sRegionRep.data.get(0).chinas.get(0).chinas));

        wv_option1.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {

                // Both lower wheels are rebuilt from the newly selected top-level entry; the third
                // uses that entry's first child because the second wheel is reset to 0 just below.
                wv_option2.setAdapter(new ArrayWheelAdapter(RegionManager.sRegionRep.data.get(index).chinas));
                wv_option3.setAdapter(new ArrayWheelAdapter(RegionManager.sRegionRep.data.get(index).chinas.get(0).chinas));

                wv_option2.setCurrentItem(0);
                wv_option3.setCurrentItem(0);

            }
        });

        wv_option2.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {

                // The top-level index is read back from the first wheel, since this callback only
                // receives the second wheel's index.
                wv_option3.setAdapter(new ArrayWheelAdapter(RegionManager.sRegionRep.data.get(wv_option1.getCurrentItem()).chinas.get(index).chinas));

                wv_option3.setCurrentItem(0);

            }
        });

        wv_option3.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {

            }
        });

        setContentView(view);
        setFocusable(true);
        setOutsideTouchable(true);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top:
            case R.id.cancel:
                dismiss();
                break;

            case R.id.sure:
                // Walks the tree with the three current indices; for example, indices 2, 0 and 3
                // give data[2], data[2].chinas[0] and data[2].chinas[0].chinas[3]. The popup is
                // not dismissed here.
                mOnRegionSelectListener.onRegionSelect(
                        RegionManager.sRegionRep.data.get(wv_option1.getCurrentItem()),
                        RegionManager.sRegionRep.data.get(wv_option1.getCurrentItem()).chinas.get(wv_option2.getCurrentItem()),
                        RegionManager.sRegionRep.data.get(wv_option1.getCurrentItem()).chinas.get(wv_option2.getCurrentItem()).chinas.get(wv_option3.getCurrentItem()));
                break;
        }
    }

    public interface OnRegionSelectListener {

        void onRegionSelect(RegionRep.RegionData regionData, RegionRep.CityData cityData, RegionRep.CountryData countryData);
    }

}
