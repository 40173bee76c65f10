/*
 * Acts as the launch screen and the entry point for MagicWindow mLinks. onCreate first sets up the
 * SDK and registers the link routes. An intent carrying a data URI is handed to the router and
 * this screen closes. Otherwise the splash starts a token refresh and a region fetch and prepares
 * a runnable. onResume posts that runnable after a delay and onPause withdraws it; when it runs,
 * it opens the guide on the first launch and MainActivity afterwards, then finishes.
 */
package com.android.sensu.medical.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import cn.magicwindow.MLinkAPIFactory;
import cn.magicwindow.MWConfiguration;
import cn.magicwindow.MagicWindowSDK;
import cn.magicwindow.Session;
import cn.magicwindow.mlink.MLinkCallback;
import cn.magicwindow.mlink.MLinkIntentBuilder;

import com.android.sensu.medical.R;
import com.android.sensu.medical.control.SoftReferenceHandler;
import com.android.sensu.medical.manager.RegionManager;
import com.android.sensu.medical.response.RegionRep;
import com.android.sensu.medical.response.UserRep;
import com.android.sensu.medical.utils.NetworkUtils;
import com.android.sensu.medical.utils.client.ApiImp;
import com.android.sensu.medical.utils.client.ApiManager;
import com.android.sensu.medical.utils.client.OnFreshTokenListener;

import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LaunchActivity extends AppCompatActivity {

    private SoftReferenceHandler mSoftReferenceHandler;
    private SharedPreferences mSharedPreferences;
    private boolean mIsGuideShow;

    private String mPushMsg;

    private Runnable mLaunchRunnable;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initMW();

        // A deep-link URI takes priority: it is routed and the activity finishes without drawing
        // the splash or creating the handler.
        if (getIntent().getData() != null) {
            MLinkAPIFactory.createAPI(this).router(this, getIntent().getData());
            finish();
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // When this activity is not the root of its task, other activities are already running
            // there, so it finishes rather than show a second splash on top of them.
            if (!isTaskRoot()) {
                finish();
                return;
            }

            setContentView(R.layout.activity_launch);

            mSharedPreferences = getSharedPreferences("guide_show", Context.MODE_PRIVATE);
            mPushMsg = getIntent().getStringExtra("push_msg");

            initViews();
        }
    }

    /**
     * 初始化mw
     */
    private void initMW() {
        MWConfiguration config = new MWConfiguration(this);

        config.setLogEnable(true)
                .setSharePlatform(0);

        MagicWindowSDK.initSDK(config);
        try {
            MLinkAPIFactory.createAPI(this).registerWithAnnotation(this);
        } catch (NoClassDefFoundError e) {
            //don't throw it!
        }

        register(this);
    }

    //register
    private static void register(Context context) {
        MLinkAPIFactory.createAPI(context).registerDefault(new MLinkCallback() {
            @Override
            public void execute(Map<String, String> paramMap, Uri data, Context context) {
                MLinkIntentBuilder.buildIntent(context, MainActivity.class);
            }
        });

        MLinkAPIFactory.createAPI(context).register("mLink168xiaoyangys", new MLinkCallback() {
            @Override
            public void execute(Map<String, String> paramMap, Uri data, Context context) {
                // The link's goods_id parameter is passed on to PEActivity. NEW_TASK with
                // CLEAR_TOP lets the start work from the given context and clears anything above
                // an existing PEActivity.
                String goodsId = paramMap.get("goods_id");
                Intent intent = new Intent(context, PEActivity.class);
                intent.putExtra("goods_id", goodsId);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);

                ((Activity)context).overridePendingTransition(R.anim.in_right, R.anim.anim_no);
            }
        });
    }

    private void initViews() {
        // The token refresh is only tried when a network is available, and its result is ignored;
        // the splash proceeds either way.
        if (NetworkUtils.isAvailable()) {
            ApiImp.getInstance().refreshToken(new OnFreshTokenListener() {
                @Override
                public void onFreshTokenResult(UserRep userRep) {

                }
            });
        }

        region();

        // The launch is posted in onResume, 2 s after the splash shows, and taken back in onPause.
        mSoftReferenceHandler = new SoftReferenceHandler();
        mLaunchRunnable = new Runnable() {
            @Override
            public void run() {
                // The flag defaults to true, so a fresh install sees the guide. commit writes
                // false synchronously before finish, so later launches go to MainActivity.
                mIsGuideShow = mSharedPreferences.getBoolean("is_guide_show", true);

                if (mIsGuideShow) {
                    //显示引导页
                    startActivity(new Intent(LaunchActivity.this, GuideActivity.class));

                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    editor.putBoolean("is_guide_show", false);
                    editor.commit();
                } else {
                    // Only this route forwards push_msg; the guide route drops it.
                    startActivity(new Intent(LaunchActivity.this, MainActivity.class)
                        .putExtra("push_msg", mPushMsg));
                }

                finish();
            }
        };
    }

    private void region() {
        ApiManager.getApiService().region()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<RegionRep>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(RegionRep regionRep) {
                        // Region data is kept only when errCode is "0". Server errors and network
                        // failures are both ignored, and the splash does not wait for this call.
                        if (!regionRep.errCode.equals("0")) {
                            return;
                        }

                        RegionManager.initData(regionRep);
                    }
                });
    }

    /**
     * Back is swallowed, so the splash can only leave through the delayed launch.
     */
    @Override
    public void onBackPressed() {
        //关闭返回键
    }

    @Override
    protected void onResume() {
        super.onResume();

        Session.onResume(this);

        // The handler is null when onCreate finished early for a deep link or a non-root launch,
        // so nothing is posted then. Each resume posts a fresh 2000 ms delay, so leaving and
        // coming back restarts the wait.
        if (mSoftReferenceHandler != null) {
            mSoftReferenceHandler.postDelayed(mLaunchRunnable, 2000);
        }
    }

    @Override
    protected void onPause() {
        Session.onPause(this);

        if (mSoftReferenceHandler != null) {
            mSoftReferenceHandler.removeCallbacks(mLaunchRunnable);
        }

        super.onPause();
    }
}
