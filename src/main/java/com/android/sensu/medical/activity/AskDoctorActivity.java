/*
 * Runs a three-step consultation flow: three inflated custom views paged in a ViewPager, with a
 * step indicator marked selected as the user moves on. Photos captured through the TakePhoto base
 * class collect in mPathList, and the whole list is handed to the step-1 view after each capture.
 * On resume, a flag on the step-1 view moves the pager to step 2 and makes the step-2 view load a
 * doctor. The activity also registers itself in ActivityManager's ask-doctor list.
 */
package com.android.sensu.medical.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.android.sensu.medical.R;
import com.android.sensu.medical.adapter.ViewPagerAdapter;
import com.android.sensu.medical.manager.ActivityManager;
import com.android.sensu.medical.view.AskDoctorStep1View;
import com.android.sensu.medical.view.AskDoctorStep2View;
import com.android.sensu.medical.view.AskDoctorStep3View;
import com.android.sensu.medical.view.TitleView;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;

import java.util.ArrayList;
import java.util.List;

public class AskDoctorActivity extends BaseActivity {

    /**
     * Pages in pager order: index 0 is step 1, 1 is step 2, 2 is step 3.
     */
    private List<View> mViewList = new ArrayList<>();
    private ViewPagerAdapter mViewPagerAdapter;

    private ViewPager mViewPager;
    private AskDoctorStep1View mAskDoctorStep1View;
    private AskDoctorStep2View mAskDoctorStep2View;
    private AskDoctorStep3View mAskDoctorStep3View;

    /**
     * Compressed paths of every photo taken so far; it only grows, and the full list is passed on
     * again after each capture.
     */
    private List<String> mPathList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_doctor);

        ActivityManager.getInstance().AddAskDoctorActivities(this);

        TitleView mTitleView = this.mTitleView;
        // The views have to be inflated before the adapter is built from mViewList.
        addViews();
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPagerAdapter = new ViewPagerAdapter(mViewList);
        mViewPager.setAdapter(mViewPagerAdapter);
        // Makes the adapter show all three pages.
        mViewPagerAdapter.setShowPageCount(mViewList.size());
        mViewPager.setCurrentItem(0);

        findViewById(R.id.step1).setSelected(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mAskDoctorStep1View != null){
            if (mAskDoctorStep1View.getIntoChat()){
                // The flag is cleared before switching, so a later resume doesn't jump to step 2
                // again.
                mAskDoctorStep1View.setIntoChat(false);
                mViewPager.setCurrentItem(1);
                if (mAskDoctorStep2View != null){
                    mAskDoctorStep2View.getDoctor();
                }
                findViewById(R.id.step2).setSelected(true);
            }
        }

    }

    private void addViews() {
        LayoutInflater inflater = LayoutInflater.from(this);

        // Inflated without a parent; the pager adapter attaches them, and layout params from the
        // XML root are not applied.
        mAskDoctorStep1View = (AskDoctorStep1View) inflater.inflate(R.layout.ask_doctor_step1_view,null);
        // Step 1 gets the base class's TakePhoto instance, so its captures come back to
        // takeSuccess here.
        mAskDoctorStep1View.setTakePhoto(getTakePhoto());
        mAskDoctorStep2View = (AskDoctorStep2View) inflater.inflate(R.layout.ask_doctor_step2_view,null);
        mAskDoctorStep3View = (AskDoctorStep3View) inflater.inflate(R.layout.ask_doctor_step3_view,null);

        mViewList.add(mAskDoctorStep1View);
        mViewList.add(mAskDoctorStep2View);
        mViewList.add(mAskDoctorStep3View);
    }

    @Override
    public void takeCancel() {
        super.takeCancel();
    }

    @Override
    public void takeFail(TResult result, String msg) {
        super.takeFail(result, msg);
    }

    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        // Only the first image of each result is kept; e.g. two captures give a two-entry list.
        mPathList.add(((TImage) result.getImages().get(0)).getCompressPath());
        mAskDoctorStep1View.setPathList(mPathList);
    }
}
