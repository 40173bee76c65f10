/*
 * Lets the user choose a birth date on three wheels (year, month, day) and saves it to the server
 * as a yyyy-MM-dd string. initViews fills the wheels, and the year and month listeners rebuild the
 * day wheel through getDay, so the day count follows the month and leap years. On the complete
 * tap, the wheel indexes are turned into the date string. updateBirth checks the network and the
 * token, sends it, caches it locally when errCode is "0", then tells user-info watchers to refresh
 * and closes the screen.
 */
package com.android.sensu.medical.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.android.sensu.medical.R;
import com.android.sensu.medical.control.IssueKey;
import com.android.sensu.medical.control.WatchedImp;
import com.android.sensu.medical.manager.UserManager;
import com.android.sensu.medical.response.BaseRep;
import com.android.sensu.medical.utils.NetworkUtils;
import com.android.sensu.medical.utils.PromptUtils;
import com.android.sensu.medical.utils.client.ApiManager;
import com.android.sensu.medical.utils.client.ApiSubscriber;
import com.android.sensu.medical.utils.client.OnTokenApiListener;
import com.android.sensu.medical.utils.client.ParamsManger;
import com.android.sensu.medical.utils.client.RxTransformer;
import com.android.sensu.medical.widget.pickerview.adapter.NumericWheelAdapter;
import com.android.sensu.medical.widget.pickerview.lib.WheelView;
import com.android.sensu.medical.widget.pickerview.listener.OnItemSelectedListener;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import rx.functions.Action1;

public class UpdateBirthActivity extends BaseActivity implements View.OnClickListener {
    private WheelView monthWheelView1;
    private WheelView yearWheelView1;
    private WheelView dayWheelView1;
    /**
     * Year wheel index 0 stands for this year, so index i is year yearFrom + i; getDay and onClick
     * both rely on this offset.
     */
    final int yearFrom = 1900; // 年起始值

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_birth);
        if (mTitleView != null) {
            mTitleView.setTitle("生日");
        }
        initViews();
    }

    private void initViews() {
        ((TextView)findViewById(R.id.birth)).setText(UserManager.getBirth());
        yearWheelView1 = (WheelView) findViewById(R.id.wheelyear);
        monthWheelView1 = (WheelView) findViewById(R.id.wheelmonth);
        dayWheelView1 = (WheelView) findViewById(R.id.wheelday);
        final Calendar calendar = Calendar.getInstance();
        yearWheelView1.setCyclic(false); // 是否可循环滑动
        yearWheelView1.setTextSize(16); // 字体大小
        monthWheelView1.setCyclic(false);
        monthWheelView1.setTextSize(16);
        dayWheelView1.setCyclic(false);
        dayWheelView1.setTextSize(16);
        // 年
        NumericWheelAdapter numericWheelAdapter_year = new NumericWheelAdapter(
                yearFrom, calendar.get(Calendar.YEAR));
        yearWheelView1.setAdapter(numericWheelAdapter_year);
        // Index 90 puts the year wheel on 1900 + 90 = 1990 at start.
        yearWheelView1.setCurrentItem(90);

        yearWheelView1.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                int value = 1;
                monthWheelView1.setAdapter(new NumericWheelAdapter(value, 12));
                monthWheelView1.setCurrentItem(0);
                dayWheelView1.setAdapter(new NumericWheelAdapter(value, getDay()));
                dayWheelView1.setCurrentItem(0);
            }
        });

        // 月
        monthWheelView1.setAdapter(new NumericWheelAdapter(1, 12));
        monthWheelView1.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                int value = 1;
                dayWheelView1.setAdapter(new NumericWheelAdapter(value, getDay()));
                dayWheelView1.setCurrentItem(0);
            }
        });

        // 日
        int countmonth = 1;
        // The first day wheel is sized from whatever items the year and month wheels hold at this
        // point, before any listener has fired.
        dayWheelView1.setAdapter(new NumericWheelAdapter(countmonth, getDay()));
        dayWheelView1.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
            }
        });

        findViewById(R.id.complete).setOnClickListener(this);
    }

    // Number of days in the month currently shown on the wheels
    private int getDay() {
        int day = 0;
        // Wheel indexes are 0-based, so the year adds yearFrom and the month adds 1; index 90 with
        // month index 1 reads as February 1990.
        int year = Integer.parseInt(String.valueOf(yearWheelView1.getCurrentItem()))
                + yearFrom;
        int month = Integer.parseInt(String.valueOf(monthWheelView1
                .getCurrentItem()))
                + 1;
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                day = 31;
                break;
            case 2:
                // Gregorian leap years get 29 days: 2000 gives 29, 1900 and 2001 give 28.
                day = ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) ? 29 : 28;
                break;
            default:
                day = 30;
                break;
        }
        return day;
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish() so the exit transition slides this screen out to the right
        // instead of using the default animation.
        overridePendingTransition(0, R.anim.out_right);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.complete:
                // Indexes 90, 4 and 9 give "1990-05-10"; month and day are zero-padded to two
                // digits, while the year keeps all four.
                updateBirth(yearWheelView1.getCurrentItem() + yearFrom + "-" + String.format("%02d", monthWheelView1
                        .getCurrentItem() + 1) + "-"
                        + String.format("%02d", dayWheelView1.getCurrentItem() + 1));
                break;
        }
    }

    /**
     * Stops with a no-network toast before any request is made; otherwise the update is sent only
     * after ParamsManger.checkToken calls back.
     */
    private void updateBirth(final String birth) {
        if (!NetworkUtils.isAvailable()) {
            PromptUtils.showToast(R.string.no_net);
            return;
        }
        final Map<String, Object> map = new HashMap<>();
        map.put("birth", birth);
        ParamsManger.checkToken(new OnTokenApiListener() {
            @Override
            public void onCheckTokenApi() {
                ApiManager.getApiService().updateUser(UserManager.getHeadAccessToken(), map)
                        .doOnNext(new Action1<BaseRep>() {
                            @Override
                            public void call(BaseRep baseRep) {
                                // The local cache is updated inside doOnNext, before the
                                // RxTransformer step, and only when the server's errCode is "0".
                                if(baseRep.errCode.equals("0")) {
                                    UserManager.setValue("birth", birth);
                                }
                            }
                        })
                .compose(new RxTransformer<BaseRep>())
                        .subscribe(new ApiSubscriber<BaseRep>() {
                            @Override
                            public void onSuccess(BaseRep baseRep) {
                                // Shows the server's message, asks watchers of FRESH_USER_INFO to
                                // reload user data, and closes the screen.
                                PromptUtils.showToast(baseRep.errMsg);
                                WatchedImp.getInstance().notifyWatchers(IssueKey.FRESH_USER_INFO,"");
                                finish();
                            }

                            @Override
                            public void onFailed(Throwable throwable) {

                            }
                        });
            }
        });

    }
}
