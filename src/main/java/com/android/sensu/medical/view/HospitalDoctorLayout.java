/*
 * Shows the doctors of one hospital in a vertical list. After inflation the layout wires its
 * recycler to a DoctorAdapter. initData then stores the hospital id and requests the doctors on an
 * IO thread, and a successful response is handed to the adapter on the main thread. initData must
 * therefore come after inflation, because the adapter does not exist before onFinishInflate.
 */
package com.android.sensu.medical.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.android.sensu.medical.R;
import com.android.sensu.medical.adapter.DoctorAdapter;
import com.android.sensu.medical.response.DoctorRep;
import com.android.sensu.medical.utils.PromptUtils;
import com.android.sensu.medical.utils.client.ApiManager;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class HospitalDoctorLayout extends LinearLayout {

    private DoctorAdapter mDoctorAdapter;
    private String mHospitalId;

    public HospitalDoctorLayout(Context context) {
        super(context);
    }

    public HospitalDoctorLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HospitalDoctorLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Expects a child with id recycler in the inflated layout; without it the lookup returns
        // null and setLayoutManager throws.
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        mDoctorAdapter = new DoctorAdapter(getContext());
        recyclerView.setAdapter(mDoctorAdapter);
        mDoctorAdapter.setForward("1");
    }

    public void initData(String id) {
        this.mHospitalId = id;
        getDoctor();
    }

    private void getDoctor() {
        // Asks for one page of up to 100 doctors. Later pages are never requested, so there is no
        // paging in this list.
        Map<String, Object> map = new HashMap<>();
        map.put("page", 1);
        map.put("count", 100);
        map.put("hospital_id", mHospitalId);
        ApiManager.getApiService()
                .v2_doctor(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<DoctorRep>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        PromptUtils.showToast("医生加载失败，请重试");
                    }

                    @Override
                    public void onNext(DoctorRep doctorRep) {
                        // A non-zero error code leaves the list as it was and shows no message.
                        // Only exceptions reach onError and its toast.
                        if (!doctorRep.errCode.equals("0")) {
                            return;
                        }
                        mDoctorAdapter.setDoctorRep(doctorRep);
                    }
                });
    }
}
