/*
 * Doctor picker with one tab and one ViewPager page for each category from v2_doctorNational, plus
 * a leading "全部" entry with id "0" added on the client. Each tab view's id is its list index, so
 * the same number selects the tab in mViews, the page and the category. Tapping a tab moves the
 * pager, and a page change highlights the matching tab and scrolls the tab row. Each DoctorView
 * page gets its category and the department_id passed in the starting Intent.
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
import com.android.sensu.medical.view.DoctorView;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 选择医生
 */
public class FindDoctorActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * Read from the "department_id" extra; it is null when the caller did not set it, and every
     * DoctorView page receives it.
     */
    private String mDepartmentId;
    private HorizontalScrollView mHorizontalScrollView;
    private List<View> mViewList = new ArrayList<>();
    private ViewPager mViewPager;
    private ViewPagerAdapter mViewPagerAdapter;
    /**
     * Set in onNext before layoutTitle runs, because addView and changeBack read the category list
     * from here.
     */
    private DoctorNationalRep mDoctorNationalRep;
    private LinearLayout mNationalLayout;
    /**
     * Tab views by position; the length equals the category count, which changeBack loops over.
     */
    private View[] mViews;

    /**
     * Left edge of tab 0, recorded only when tab 0 is chosen and used as the scroll target for tab
     * 1; it stays 0 until then.
     */
    private int orix_start;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_doctor);
        if (mTitleView != null) {
            mTitleView.setTitle("选择医生");
        }

        mDepartmentId = getIntent().getStringExtra("department_id");

        mNationalLayout = (LinearLayout) findViewById(R.id.national_layout);
        mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontal_scroll);
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.addOnPageChangeListener(this);
        getDoctorNational();
    }

    private void layoutTitle(DoctorNationalRep rep) {
        mViews = new View[rep.data.size()];
        for (int i = 0; i < rep.data.size(); i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.doctor_national_layout, null);
            // Using the index as the view id lets the click listener pass v.getId() directly as
            // the tab, page and array index.
            view.setId(i);
            ((TextView) view.findViewById(R.id.national_name)).setText(rep.data.get(i).title);
            mNationalLayout.addView(view);
            view.setOnClickListener(mOnclickListener);
            mViews[i] = view;
        }
        // addView reads mDoctorNationalRep, which is the same object as rep because onNext sets it
        // just before calling here.
        addView();
        // Highlights tab 0 ("全部") at start without scrolling the row.
        changeBack(0);
    }

    private void addView() {
        for (int i = 0; i < mDoctorNationalRep.data.size(); i++) {
            DoctorView doctorView = (DoctorView) LayoutInflater.from(this).inflate(R.layout.doctor_view, null);
            doctorView.setDoctorNational(mDoctorNationalRep.data.get(i));
            doctorView.initData(mDepartmentId);
            mViewList.add(doctorView);
        }
        mViewPagerAdapter = new ViewPagerAdapter(mViewList);
        mViewPager.setAdapter(mViewPagerAdapter);
        mViewPagerAdapter.setShowPageCount(mViewList.size());
    }

    private View.OnClickListener mOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            changeBack(v.getId());
            changTextLocation(v.getId());
            // When the page actually changes, onPageSelected repeats the highlight and scroll for
            // the same index.
            mViewPager.setCurrentItem(v.getId());

        }
    };

    private void changTextLocation(int id) {
        // Scrolls the row to half the tab's left edge; for example, a tab whose left edge is 400
        // px scrolls the row to 200 px.
        int s = (int) (mViews[id].getLeft() * 0.5);
        if (id == 0) {
            orix_start = mViews[id].getLeft();
        }
        // Tab 1 returns to the position recorded for tab 0 instead of the halved value.
        if (id == 1) {
            mHorizontalScrollView.smoothScrollTo(orix_start, 0);
        } else {
            mHorizontalScrollView.smoothScrollTo(s, 0);
        }
    }

    private void changeBack(int id) {
        // Exactly one tab (the one at id) ends up selected with its underline shown; all others
        // are cleared.
        for (int i = 0; i < mDoctorNationalRep.data.size(); i++) {
            if (i != id) {
                mViews[i].findViewById(R.id.national_name).setSelected(false);
                mViews[i].findViewById(R.id.line).setVisibility(View.INVISIBLE);
            } else {
                mViews[i].findViewById(R.id.national_name).setSelected(true);
                mViews[i].findViewById(R.id.line).setVisibility(View.VISIBLE);
            }
        }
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

    private void getDoctorNational() {
        // Loads on the io scheduler and delivers on the main thread, so onNext can build views;
        // errors are ignored, leaving no tabs.
        ApiManager.getApiService().v2_doctorNational().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<DoctorNationalRep>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(DoctorNationalRep doctorNationalRep) {
                // Any errCode other than "0" leaves the screen without tabs or pages.
                if (!doctorNationalRep.errCode.equals("0")) {
                    return;
                }
                DoctorNationalRep.DoctorNationalData doctorNationalData = new DoctorNationalRep.DoctorNationalData();
                doctorNationalData.id = "0";
                doctorNationalData.title = "全部";
                // Inserting at index 0 makes "全部" the first tab and shifts every server category
                // one position later.
                doctorNationalRep.data.add(0, doctorNationalData);
                mDoctorNationalRep = doctorNationalRep;
                layoutTitle(doctorNationalRep);
            }
        });
    }
}
