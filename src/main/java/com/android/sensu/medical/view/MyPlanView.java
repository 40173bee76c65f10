/*
 * Shows the user's plans of one type in a list. initData stores the type and calls
 * ParamsManger.checkToken, whose callback sends the request with the access token. A successful
 * response goes to MyPlanAdapter; server errors and failures leave the adapter's current data in
 * place.
 */
package com.android.sensu.medical.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.android.sensu.medical.R;
import com.android.sensu.medical.adapter.MyPlanAdapter;
import com.android.sensu.medical.manager.UserManager;
import com.android.sensu.medical.response.MyPlanRep;
import com.android.sensu.medical.utils.client.ApiManager;
import com.android.sensu.medical.utils.client.OnTokenApiListener;
import com.android.sensu.medical.utils.client.ParamsManger;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MyPlanView extends LinearLayout {

    private MyPlanAdapter mMyPlanAdapter;
    /**
     * Sent as "type"; set only by initData.
     */
    private String mType;

    public MyPlanView(Context context) {
        super(context);
    }

    public MyPlanView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MyPlanView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter is created here, so initData must run after inflation, because onNext hands
        // data to it.
        recyclerView.setAdapter(mMyPlanAdapter = new MyPlanAdapter(getContext()));
    }

    public void initData(String type) {
        mType = type;
        getMyPlan();
    }

    private void getMyPlan() {
        // Declared final so the anonymous token callback can read it.
        final Map map = new HashMap<>();
        map.put("type", mType);


        // The request goes out only when checkToken calls onCheckTokenApi.
        ParamsManger.checkToken(new OnTokenApiListener() {
            @Override
            public void onCheckTokenApi() {
                // The request runs on the IO scheduler and the result is delivered on the main
                // thread, where the adapter is updated.
                ApiManager.getApiService().getMyPlan(UserManager.getHeadAccessToken(), map)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<MyPlanRep>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onNext(MyPlanRep myPlanRep) {
                                // A non-"0" errCode is dropped without a message, and the adapter
                                // keeps its previous data.
                                if (!myPlanRep.errCode.equals("0")) {
                                    return;
                                }

                                mMyPlanAdapter.setMyPlanRep(myPlanRep);
                            }
                        });
            }
        });

    }
}
