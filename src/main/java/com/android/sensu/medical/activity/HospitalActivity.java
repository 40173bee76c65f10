/*
 * Shows partner hospitals grouped into categories fetched from the server. A row of title tabs
 * sits in a horizontal scroll above a ViewPager that holds one HospitalView page per category. On
 * success an extra "全部" entry with id "0" is inserted at index 0. layoutTitle then builds tabs and
 * pages in the same order, so a tab's index equals its page's index. Tab taps and page swipes both
 * go through changeBack, which highlights the tab, and changTextLocation, which scrolls the strip.
 * A tap also moves the pager. Each tab stores its index as its view id, and the click listener
 * reads it back.
 */
package com.android.sensu.medical.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sensu.medical.R;
import com.android.sensu.medical.adapter.ViewPagerAdapter;
import com.android.sensu.medical.response.DoctorNationalRep;
import com.android.sensu.medical.utils.client.ApiManager;
import com.android.sensu.medical.utils.client.ApiSubscriber;
import com.android.sensu.medical.utils.client.RxTransformer;
import com.android.sensu.medical.view.HospitalView;

import java.util.ArrayList;
import java.util.List;

/**
 *  合作医院
 */
public class HospitalActivity extends BaseActivity implements  View.OnClickListener, ViewPager.OnPageChangeListener {
    private LinearLayout mNationalLayout;
    private ViewPager mViewPager;
    private HorizontalScrollView mHorizontalScrollView;

    private ViewPagerAdapter mViewPagerAdapter;
    private List<View> mViewList = new ArrayList<>();
    private DoctorNationalRep mDoctorNationalRep;

    /**
     * Left edge of the first tab, recorded when position 0 is selected and used as the scroll
     * target for position 1. It stays 0 until position 0 is selected through a tap or swipe.
     */
    private int orix_start;

    /**
     * Tab views indexed by position. It is null until the first response, and changeBack and
     * changTextLocation need it.
     */
    private View  mViews[] ;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hospital);

        if(mTitleView != null){
            mTitleView.setTitle("合作医院");
        }

        mNationalLayout = (LinearLayout) findViewById(R.id.doctor_national_layout);
        mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.doctor_horizontal_scroll);
        mViewPager = (ViewPager) findViewById(R.id.doctor_pager);
        mViewPager.addOnPageChangeListener(this);

        getDoctorNational();
    }

    private void layoutTitle(DoctorNationalRep nationalRep){
        // Sized from the list after "全部" has been added, so it matches the number of pages.
        mViews = new View[nationalRep.data.size()] ;
        for (int i=0; i<nationalRep.data.size(); i++){
            View view  =  LayoutInflater.from(this).inflate(R.layout.doctor_national_layout, null);
            // The id is the loop index (0, 1, 2 and so on). mOnclickListener treats getId() as the
            // tab position.
            view.setId(i);
            ((TextView) view.findViewById(R.id.national_name)).setText(nationalRep.data.get(i).title);
            mNationalLayout.addView(view);

            view.setOnClickListener(mOnclickListener);

            mViews[i] = view;
        }
        // addView reads mDoctorNationalRep rather than the parameter. They are the same object
        // because getDoctorNational assigns the field before calling here.
        addView();
        // The first tab ("全部") starts highlighted, which matches the pager's first page.
        changeBack(0);
    }

    private void addView(){
        for (int i=0; i<mDoctorNationalRep.data.size(); i++){
            // Each page is a HospitalView that receives its category, and initData is called
            // before the page is added.
            HospitalView articlePageView  = (HospitalView) LayoutInflater.from(this).inflate(R.layout.view_hospital, null);
            articlePageView.setDoctorNational(mDoctorNationalRep.data.get(i));
            articlePageView.initData();
            mViewList.add(articlePageView);
        }

        mViewPagerAdapter = new ViewPagerAdapter(mViewList);
        mViewPager.setAdapter(mViewPagerAdapter);
        // The page count passed to the adapter equals the number of categories.
        mViewPagerAdapter.setShowPageCount(mViewList.size());

    }

    /**
     * This is left empty because the tabs use mOnclickListener instead.
     */
    @Override
    public void onClick(View v) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        changeBack(position);
        changTextLocation(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private View.OnClickListener  mOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            changeBack(v.getId());
            changTextLocation(v.getId());
            mViewPager.setCurrentItem(v.getId());
        }
    };

    private void changTextLocation(int position){
        // Example: a tab whose left edge is at 300 px scrolls the strip to 150 px. Position 1 is
        // special-cased to scroll to the recorded left edge of the first tab instead.
        int tempPx = (int)(mViews[position].getLeft() * 0.5);
        if (position == 0) {
            orix_start = mViews[position].getLeft();
        }
        if (position == 1) {
            mHorizontalScrollView.smoothScrollTo(orix_start,0 );
        }else{
            mHorizontalScrollView.smoothScrollTo(tempPx,0);
        }
    }

    private void changeBack(int position){
        //选中后，其它全部置为未选中状态
        for (int i = 0; i < mDoctorNationalRep.data.size(); i++) {
            if (i != position) {
                mViews[i].findViewById(R.id.national_name).setSelected(false);
                mViews[i].findViewById(R.id.line).setVisibility(View.INVISIBLE);
            } else {
                mViews[i].findViewById(R.id.national_name).setSelected(true);
                mViews[i].findViewById(R.id.line).setVisibility(View.VISIBLE);
            }
        }
    }

    private void getDoctorNational() {
        ApiManager.getApiService()
                .v2_doctorNational()
                .compose(new RxTransformer<DoctorNationalRep>())
                .subscribe(new ApiSubscriber<DoctorNationalRep>() {
                    @Override
                    public void onSuccess(DoctorNationalRep data) {
                        // A synthetic "all" category is placed first, so real categories start at
                        // index 1.
                        DoctorNationalRep.DoctorNationalData temp = new DoctorNationalRep.DoctorNationalData();
                        temp.id = "0";
                        temp.title = "全部";
                        data.data.add(0, temp);

                        // The field is assigned before layoutTitle because addView and changeBack
                        // read it directly.
                        mDoctorNationalRep = data;
                        layoutTitle(mDoctorNationalRep);
                    }

                    @Override
                    public void onFailed(Throwable throwable) {
                    }
                });
    }

}
