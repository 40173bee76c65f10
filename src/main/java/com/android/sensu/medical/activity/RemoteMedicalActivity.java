/*
 * Shows the remote consultation list. It sets up a vertical RecyclerView backed by
 * RemoteMedicalAdapter and fills it with a single boardRoom request. The request runs inside the
 * ParamsManger.checkToken callback, and the access token is read from UserManager only there, so
 * the value sent is the one present after the check. The whole response is handed to the adapter
 * through setBoardRoomRep.
 */
package com.android.sensu.medical.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.android.sensu.medical.R;
import com.android.sensu.medical.adapter.RemoteMedicalAdapter;
import com.android.sensu.medical.manager.UserManager;
import com.android.sensu.medical.response.BoardRoomRep;
import com.android.sensu.medical.utils.client.ApiManager;
import com.android.sensu.medical.utils.client.ApiSubscriber;
import com.android.sensu.medical.utils.client.OnTokenApiListener;
import com.android.sensu.medical.utils.client.ParamsManger;
import com.android.sensu.medical.utils.client.RxTransformer;

public class RemoteMedicalActivity extends BaseActivity {
    private RemoteMedicalAdapter mRemoteMedicalAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_medical);

        // mTitleView is inherited from BaseActivity and checked for null before the title is set.
        if (mTitleView != null) {
            mTitleView.setTitle("远程会诊");
        }

        initViews();
    }

    private void initViews() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is stored in a field at creation so that the boardRoom callback can pass the
        // response to it later.
        recyclerView.setAdapter(mRemoteMedicalAdapter = new RemoteMedicalAdapter(this));

        // The request is issued only after the adapter exists, so onSuccess always has an adapter
        // to fill.
        boardRoom();
    }

    private void boardRoom() {
        ParamsManger.checkToken(new OnTokenApiListener() {
            @Override
            public void onCheckTokenApi() {
                // UserManager.getHeadAccessToken is called inside the callback, after checkToken
                // has run, and not when boardRoom is entered.
                ApiManager.getApiService().boardRoom(UserManager.getHeadAccessToken())
                        .compose(new RxTransformer<>())
                        .subscribe(new ApiSubscriber<BoardRoomRep>() {
                            @Override
                            public void onSuccess(BoardRoomRep boardRoomRep) {
                                mRemoteMedicalAdapter.setBoardRoomRep(boardRoomRep);
                            }

                            @Override
                            public void onFailed(Throwable e) {

                            }
                        });
            }
        });
    }

    @Override
    public void finish() {
        // Applies only an exit slide to the right, with no enter animation for the screen revealed
        // below.
        super.finish();
        overridePendingTransition(0, R.anim.out_right);
    }
}
