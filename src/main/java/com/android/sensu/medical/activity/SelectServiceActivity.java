/*
 * Lets the user pick text or video consultation with one doctor, whose id comes from the doctor_id
 * extra. getService fetches both service offers, shows each option only when its status is "2",
 * and fills in its name and price. Tapping an option records it with InquiryDataManager. The tap
 * then opens appointment time selection directly or a translation step first, depending on that
 * offer's translate flag. The screen is also registered in ActivityManager's ask-doctor group.
 */
package com.android.sensu.medical.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.android.sensu.medical.R;
import com.android.sensu.medical.manager.ActivityManager;
import com.android.sensu.medical.manager.InquiryDataManager;
import com.android.sensu.medical.manager.UserManager;
import com.android.sensu.medical.response.ServiceRep;
import com.android.sensu.medical.utils.client.ApiManager;
import com.android.sensu.medical.utils.client.ApiSubscriber;
import com.android.sensu.medical.utils.client.RxTransformer;

public class SelectServiceActivity extends BaseActivity implements View.OnClickListener{

    private String mDoctorId ;
    /**
     * Null until the service request succeeds; onClick checks it before anything else.
     */
    private ServiceRep mServiceRep ;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_service);
        ActivityManager.getInstance().AddAskDoctorActivities(this);
        if(mTitleView != null){
            mTitleView.setTitle("选择服务");
        }
        mDoctorId = getIntent().getStringExtra("doctor_id") ;
        findViewById(R.id.image_inquiry_layout).setOnClickListener(this);
        findViewById(R.id.video_inquiry_layout).setOnClickListener(this);
        // Both layouts are clickable at once; onClick ignores taps until onSuccess has set
        // mServiceRep.
        getService();
    }

    @Override
    public void onClick(View v) {
        if (mServiceRep == null) {
            return;
        }
        switch (v.getId()){
            case R.id.image_inquiry_layout :
                // A translate value of "0" goes straight to AppointmentTimeActivity and sets the
                // stored translation choice to null. Any other value opens NeedTranslateActivity
                // with the text offer attached.
                if(mServiceRep.data.text.translate.equals("0")){
                    startActivity(new Intent(this, AppointmentTimeActivity.class).putExtra("doctor_id",mDoctorId));
                    overridePendingTransition(R.anim.in_right,R.anim.anim_no);
                    InquiryDataManager.getInstance().setTranslateRep(null);
                }else {
                    startActivity(new Intent(this, NeedTranslateActivity.class)
                            .putExtra("doctor_id",mDoctorId)
                            .putExtra("service_data",mServiceRep.data.text));
                    overridePendingTransition(R.anim.in_right,R.anim.anim_no);
                }
                // Runs after both branches, so the chosen offer is stored whichever screen opens
                // next.
                InquiryDataManager.getInstance().setServiceItem(mServiceRep.data.text);

                break ;

            case R.id.video_inquiry_layout :
                // Follows the same rules as the text branch, using the video offer.
                if(mServiceRep.data.video.translate.equals("0")){
                    startActivity(new Intent(this, AppointmentTimeActivity.class).putExtra("doctor_id",mDoctorId));
                    overridePendingTransition(R.anim.in_right,R.anim.anim_no);
                    InquiryDataManager.getInstance().setTranslateRep(null);
                }else {
                    startActivity(new Intent(this, NeedTranslateActivity.class)
                            .putExtra("doctor_id",mDoctorId)
                            .putExtra("service_data",mServiceRep.data.video));
                    overridePendingTransition(R.anim.in_right,R.anim.anim_no);
                }
                InquiryDataManager.getInstance().setServiceItem(mServiceRep.data.video);

                break ;
        }
    }


    public void getService(){
        ApiManager.getApiService().v2_service(UserManager.getHeadAccessToken(),mDoctorId)
                .compose(new RxTransformer<ServiceRep>()).subscribe(new ApiSubscriber<ServiceRep>() {
            @Override
            public void onSuccess(ServiceRep serviceRep) {
                mServiceRep = serviceRep ;

                // Status "2" shows the option with its name and a ¥-prefixed cost. Any other
                // status hides it with GONE, so it takes no space and cannot be tapped.
                if(mServiceRep.data.text.status.equals("2")){
                    findViewById(R.id.image_inquiry_layout).setVisibility(View.VISIBLE);
                    ((TextView)findViewById(R.id.image_title)).setText(mServiceRep.data.text.name);
                    ((TextView)findViewById(R.id.image_cost)).setText("¥"+mServiceRep.data.text.cost);
                }else{
                    findViewById(R.id.image_inquiry_layout).setVisibility(View.GONE);
                }

                if(mServiceRep.data.video.status.equals("2")){
                    findViewById(R.id.video_inquiry_layout).setVisibility(View.VISIBLE);
                    ((TextView)findViewById(R.id.video_title)).setText(mServiceRep.data.video.name);
                    ((TextView)findViewById(R.id.video_cost)).setText("¥"+mServiceRep.data.video.cost);
                }else {
                    findViewById(R.id.video_inquiry_layout).setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailed(Throwable t) {

            }
        });
    }


}
