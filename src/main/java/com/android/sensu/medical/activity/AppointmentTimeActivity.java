/*
 * Shows a doctor's bookable consultation slots as a grid with one column per day and 25 slot cells
 * per column, and passes the chosen day and slot on to order submission. onCreate reads the doctor
 * id from the launching intent, links two scroll views so the time column and the day grid move
 * together, and starts the fetch. getAppointTime waits for ParamsManger.checkToken's callback,
 * then requests this doctor's slots with the current access token and hands a successful response
 * to layoutAppointTime. layoutAppointTime rebuilds a header and a slot column for every returned
 * day and makes the listed slots clickable. A tapped slot stores its day and slot number in the
 * shared InquiryDataManager singleton and opens SubmitOrderActivity.
 */
package com.android.sensu.medical.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sensu.medical.R;
import com.android.sensu.medical.manager.ActivityManager;
import com.android.sensu.medical.manager.InquiryDataManager;
import com.android.sensu.medical.manager.UserManager;
import com.android.sensu.medical.response.AppointTimeRep;
import com.android.sensu.medical.utils.client.ApiManager;
import com.android.sensu.medical.utils.client.ApiSubscriber;
import com.android.sensu.medical.utils.client.OnTokenApiListener;
import com.android.sensu.medical.utils.client.ParamsManger;
import com.android.sensu.medical.utils.client.RxTransformer;
import com.android.sensu.medical.widget.CustomScrollView;

/**
 * Implements OnClickListener only for the agreement link; each slot cell gets its own anonymous
 * listener in layoutAppointTime.
 */
public class AppointmentTimeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Doctor id from the launching intent's doctor_id extra; it is null when the extra is absent
     * and is sent as-is in the slot request.
     */
    private String mDoctorId;

    /**
     * Holds one inflated slot column per returned day, added in response order.
     */
    private LinearLayout mDateLayout;
    /**
     * Holds one date header per returned day, kept index-aligned with the columns in mDateLayout.
     */
    private LinearLayout mDateTitleLayout;

    /**
     * Scroll view around the time-of-day column; its vertical offset is copied onto mDateScroll.
     */
    private CustomScrollView mTimeScroll;
    /**
     * Scroll view around the day grid; its vertical offset is copied back onto mTimeScroll.
     */
    private CustomScrollView mDateScroll;

    /**
     * Shows the first four characters of the first returned day; it is left untouched when the
     * response has no days.
     */
    private TextView mCurMonthText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or those lookups return
        // null.
        setContentView(R.layout.activity_appointment_time);

        // Registers this instance through ActivityManager.AddAskDoctorActivities, so that manager
        // holds a reference to it.
        ActivityManager.getInstance().AddAskDoctorActivities(this);

        // mTitleView comes from BaseActivity, and the check skips the title when it was not set
        // up.
        if (mTitleView != null) {
            mTitleView.setTitle("预约咨询时间");
        }

        // getStringExtra returns null rather than throwing when no doctor_id was put on the
        // intent.
        mDoctorId = getIntent().getStringExtra("doctor_id");

        // These five views are looked up by id in activity_appointment_time, and the casts rely on
        // those ids having these types.
        mDateLayout = (LinearLayout) findViewById(R.id.date_layout);
        mDateTitleLayout = (LinearLayout) findViewById(R.id.date_title);
        mTimeScroll = (CustomScrollView) findViewById(R.id.time_scroll);
        mDateScroll = (CustomScrollView) findViewById(R.id.date_scroll);
        mCurMonthText = (TextView) findViewById(R.id.cur_month);

        // Keep the time column and the date grid scrolled to the same vertical position.
        mTimeScroll.setOnScrollListener(new CustomScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChanged(CustomScrollView scrollView, int x, int y, int oldX, int oldY) {
                // Only the vertical offset is copied; x is pinned to 0, so horizontal scrolling of
                // the time column is not passed on.
                mDateScroll.smoothScrollTo(0, y);
            }
        });

        mDateScroll.setOnScrollListener(new CustomScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChanged(CustomScrollView scrollView, int x, int y, int oldX, int oldY) {
                // The reverse link: with both listeners set, each side follows the other,
                // whichever one the user drags.
                mTimeScroll.smoothScrollTo(0, y);
            }
        });

        // The fetch runs once per onCreate, and the grid stays empty until a response arrives,
        // because layoutAppointTime runs only on success.
        getAppointTime();

        // The agreement link is the one view routed to the activity-level onClick; it is wired
        // after the fetch starts, which does not block because the request is asynchronous.
        findViewById(R.id.online_rule).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any view id other than online_rule is ignored.
        switch (v.getId()) {
            case R.id.online_rule:
                // Opens WebViewActivity with the page title and address passed as the extras named
                // title and url.
                startActivity(new Intent(this, WebViewActivity.class)
                        .putExtra("title", "咨询服务协议")
                        .putExtra("url", "https://api.clinic.example/site/agreement?format_=1&type=2"));
                // overridePendingTransition must follow startActivity; it applies in_right as the
                // enter animation and anim_no as the exit animation.
                overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                break;
        }
    }

    /**
     * The slot request is built only inside ParamsManger.checkToken's callback, so the access
     * token is read when that callback fires rather than when this method is called.
     */
    private void getAppointTime() {
        ParamsManger.checkToken(new OnTokenApiListener() {
            @Override
            public void onCheckTokenApi() {
                // Sends the header access token and mDoctorId; RxTransformer is composed in before
                // subscribing, and ApiSubscriber routes the result to onSuccess or onFailed.
                ApiManager.getApiService()
                        .v2_appointTime(UserManager.getHeadAccessToken(), mDoctorId)
                        .compose(new RxTransformer<AppointTimeRep>())
                        .subscribe(new ApiSubscriber<AppointTimeRep>() {
                            @Override
                            public void onSuccess(AppointTimeRep appointTimeRep) {
                                // The whole grid is rebuilt from this response on every success.
                                layoutAppointTime(appointTimeRep);
                            }

                            // A failed request leaves the grid and the month label as they were,
                            // and nothing is shown to the user from here.
                            @Override
                            public void onFailed(Throwable e) {
                            }
                        });
            }
        });
    }

    /**
     * Builds one slot column and one header for each entry in appointTimeRep.data. For example, a
     * day whose time holds just "3" gets cell time3 labelled and clickable, while its other 24
     * cells keep the layout's defaults and get no listener.
     */
    private void layoutAppointTime(AppointTimeRep appointTimeRep) {
        // Both containers are cleared first, so a repeated call replaces the grid instead of
        // appending a second copy.
        mDateLayout.removeAllViews();
        mDateTitleLayout.removeAllViews();

        // data must be non-null because size() is called on it; an empty list leaves both
        // containers empty and the month label unchanged.
        for (int i = 0; i < appointTimeRep.data.size(); i++) {
            // Final so the anonymous listeners below can capture it; each listener keeps the entry
            // of the day it was built for, not a later loop value.
            final AppointTimeRep.AppointTimeData appointTimeData = appointTimeRep.data.get(i);

            // Inflating with a null parent drops the root layout params from the XML, so
            // mDateLayout applies its own defaults when the column is added.
            View dateItemView = LayoutInflater.from(this).inflate(R.layout.appoint_time_date_item,
                    null);

            // Only the first day sets mCurMonthText, using characters 0 to 3 of its day string; a
            // day shorter than four characters throws StringIndexOutOfBoundsException.
            if (i == 0) {
                mCurMonthText.setText(appointTimeData.day.substring(0, 4));
            }

            // Slot 0: when time contains "0", cell time0 gets the availability label and becomes
            // clickable; otherwise the cell stays as inflated.
            if (appointTimeData.time.contains("0")) {
                ((TextView) dateItemView.findViewById(R.id.time0)).setText("空闲");
                dateItemView.findViewById(R.id.time0).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // startActivity only queues the launch, so the day and slot stored just
                        // below are already in InquiryDataManager when SubmitOrderActivity is
                        // created.
                        startActivity(new Intent(AppointmentTimeActivity.this,
                                SubmitOrderActivity.class));
                        overridePendingTransition(R.anim.in_right, R.anim.anim_no);

                        // The day and slot reach the next screen through the InquiryDataManager
                        // singleton rather than intent extras, and the slot is stored as its
                        // decimal string.
                        InquiryDataManager.getInstance().setDay(appointTimeData.day);
                        InquiryDataManager.getInstance().setTime("0");
                    }
                });
            }

            // Slot 1 repeats slot 0's steps with cell time1 and stored slot "1"; each block from
            // here to slot 24 follows the same pattern with its own index.
            if (appointTimeData.time.contains("1")) {
                ((TextView) dateItemView.findViewById(R.id.time1)).setText("空闲");
                dateItemView.findViewById(R.id.time1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(AppointmentTimeActivity.this,
                                SubmitOrderActivity.class));
                        overridePendingTransition(R.anim.in_right, R.anim.anim_no);

                        InquiryDataManager.getInstance().setDay(appointTimeData.day);
                        // Each listener writes a fixed slot string, so the stored slot always
                        // matches the tapped cell; the day comes from the captured entry of its
                        // column.
                        InquiryDataManager.getInstance().setTime("1");
                    }
                });
            }

            if (appointTimeData.time.contains("2")) {
                ((TextView) dateItemView.findViewById(R.id.time2)).setText("空闲");
                dateItemView.findViewById(R.id.time2).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(AppointmentTimeActivity.this,
                                SubmitOrderActivity.class));
                        overridePendingTransition(R.anim.in_right, R.anim.anim_no);

                        InquiryDataManager.getInstance().setDay(appointTimeData.day);
                        InquiryDataManager.getInstance().setTime("2");
                    }
                });
            }

            if (appointTimeData.time.contains("3")) {
                ((TextView) dateItemView.findViewById(R.id.time3)).setText("空闲");
                dateItemView.findViewById(R.id.time3).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(AppointmentTimeActivity.this,
                                SubmitOrderActivity.class));
                        overridePendingTransition(R.anim.in_right, R.anim.anim_no);

                        InquiryDataManager.getInstance().setDay(appointTimeData.day);
                        InquiryDataManager.getInstance().setTime("3");
                    }
                });
            }

            if (appointTimeData.time.contains("4")) {
                ((TextView) dateItemView.findViewById(R.id.time4)).setText("空闲");
                dateItemView.findViewById(R.id.time4).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(AppointmentTimeActivity.this,
                                SubmitOrderActivity.class));
                        overridePendingTransition(R.anim.in_right, R.anim.anim_no);

                        InquiryDataManager.getInstance().setDay(appointTimeData.day);
                        InquiryDataManager.getInstance().setTime("4");
                    }
                });
            }

            if (appointTimeData.time.contains("5")) {
                ((TextView) dateItemView.findViewById(R.id.time5)).setText("空闲");
                dateItemView.findViewById(R.id.time5).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(AppointmentTimeActivity.this,
                                SubmitOrderActivity.class));
                        overridePendingTransition(R.anim.in_right, R.anim.anim_no);

                        InquiryDataManager.getInstance().setDay(appointTimeData.day);
                        InquiryDataManager.getInstance().setTime("5");
                    }
                });
            }

            // Every slot block is independent, so a day can list any mix of slots and each listed
            // cell gets its own listener.
            if (appointTimeData.time.contains("6")) {
                ((TextView) dateItemView.findViewById(R.id.time6)).setText("空闲");
                dateItemView.findViewById(R.id.time6).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(AppointmentTimeActivity.this,
                                SubmitOrderActivity.class));
                        overridePendingTransition(R.anim.in_right, R.anim.anim_no);

                        InquiryDataManager.getInstance().setDay(appointTimeData.day);
                        InquiryDataManager.getInstance().setTime("6");
                    }
                });
            }

            if (appointTimeData.time.contains("7")) {
                ((TextView) dateItemView.findViewById(R.id.time7)).setText("空闲");
                dateItemView.findViewById(R.id.time7).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(AppointmentTimeActivity.this,
                                SubmitOrderActivity.class));
                        overridePendingTransition(R.anim.in_right, R.anim.anim_no);

                        InquiryDataManager.getInstance().setDay(appointTimeData.day);
                        InquiryDataManager.getInstance().setTime("7");
                    }
                });
            }

            if (appointTimeData.time.contains("8")) {
                ((TextView) dateItemView.findViewById(R.id.time8)).setText("空闲");
                dateItemView.findViewById(R.id.time8).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(AppointmentTimeActivity.this,
                                SubmitOrderActivity.class));
                        overridePendingTransition(R.anim.in_right, R.anim.anim_no);

                        InquiryDataManager.getInstance().setDay(appointTimeData.day);
                        InquiryDataManager.getInstance().setTime("8");
                    }
                });
            }

            if (appointTimeData.time.contains("9")) {
                ((TextView) dateItemView.findViewById(R.id.time9)).setText("空闲");
                dateItemView.findViewById(R.id.time9).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(AppointmentTimeActivity.this,
                                SubmitOrderActivity.class));
                        overridePendingTransition(R.anim.in_right, R.anim.anim_no);

                        InquiryDataManager.getInstance().setDay(appointTimeData.day);
                        InquiryDataManager.getInstance().setTime("9");
                    }
                });
            }

            // From slot 10 on, the tested and stored values have two digits and map to view ids
            // time10 to time24.
            if (appointTimeData.time.contains("10")) {
                ((TextView) dateItemView.findViewById(R.id.time10)).setText("空闲");
                dateItemView.findViewById(R.id.time10).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(AppointmentTimeActivity.this,
                                SubmitOrderActivity.class));
                        overridePendingTransition(R.anim.in_right, R.anim.anim_no);

                        InquiryDataManager.getInstance().setDay(appointTimeData.day);
                        InquiryDataManager.getInstance().setTime("10");
                    }
                });
            }

            if (appointTimeData.time.contains("11")) {
                ((TextView) dateItemView.findViewById(R.id.time11)).setText("空闲");
                dateItemView.findViewById(R.id.time11).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(AppointmentTimeActivity.this,
                                SubmitOrderActivity.class));
                        overridePendingTransition(R.anim.in_right, R.anim.anim_no);

                        InquiryDataManager.getInstance().setDay(appointTimeData.day);
                        InquiryDataManager.getInstance().setTime("11");
                    }
                });
            }

            if (appointTimeData.time.contains("12")) {
                ((TextView) dateItemView.findViewById(R.id.time12)).setText("空闲");
                dateItemView.findViewById(R.id.time12).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(AppointmentTimeActivity.this,
                                SubmitOrderActivity.class));
                        overridePendingTransition(R.anim.in_right, R.anim.anim_no);

                        InquiryDataManager.getInstance().setDay(appointTimeData.day);
                        InquiryDataManager.getInstance().setTime("12");
                    }
                });
            }

            // The same cell ids exist in every inflated column, so each findViewById here finds
            // the cell in this day's column only.
            if (appointTimeData.time.contains("13")) {
                ((TextView) dateItemView.findViewById(R.id.time13)).setText("空闲");
                dateItemView.findViewById(R.id.time13).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(AppointmentTimeActivity.this,
                                SubmitOrderActivity.class));
                        overridePendingTransition(R.anim.in_right, R.anim.anim_no);

                        InquiryDataManager.getInstance().setDay(appointTimeData.day);
                        InquiryDataManager.getInstance().setTime("13");
                    }
                });
            }

            if (appointTimeData.time.contains("14")) {
                ((TextView) dateItemView.findViewById(R.id.time14)).setText("空闲");
                dateItemView.findViewById(R.id.time14).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(AppointmentTimeActivity.this,
                                SubmitOrderActivity.class));
                        overridePendingTransition(R.anim.in_right, R.anim.anim_no);

                        InquiryDataManager.getInstance().setDay(appointTimeData.day);
                        InquiryDataManager.getInstance().setTime("14");
                    }
                });
            }

            if (appointTimeData.time.contains("15")) {
                ((TextView) dateItemView.findViewById(R.id.time15)).setText("空闲");
                dateItemView.findViewById(R.id.time15).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(AppointmentTimeActivity.this,
                                SubmitOrderActivity.class));
                        overridePendingTransition(R.anim.in_right, R.anim.anim_no);

                        InquiryDataManager.getInstance().setDay(appointTimeData.day);
                        InquiryDataManager.getInstance().setTime("15");
                    }
                });
            }

            if (appointTimeData.time.contains("16")) {
                ((TextView) dateItemView.findViewById(R.id.time16)).setText("空闲");
                dateItemView.findViewById(R.id.time16).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(AppointmentTimeActivity.this,
                                SubmitOrderActivity.class));
                        overridePendingTransition(R.anim.in_right, R.anim.anim_no);

                        InquiryDataManager.getInstance().setDay(appointTimeData.day);
                        InquiryDataManager.getInstance().setTime("16");
                    }
                });
            }

            if (appointTimeData.time.contains("17")) {
                ((TextView) dateItemView.findViewById(R.id.time17)).setText("空闲");
                dateItemView.findViewById(R.id.time17).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(AppointmentTimeActivity.this,
                                SubmitOrderActivity.class));
                        overridePendingTransition(R.anim.in_right, R.anim.anim_no);

                        InquiryDataManager.getInstance().setDay(appointTimeData.day);
                        InquiryDataManager.getInstance().setTime("17");
                    }
                });
            }

            // Repeating findViewById on the same id returns the same cell, so the label and the
            // listener land on one view.
            if (appointTimeData.time.contains("18")) {
                ((TextView) dateItemView.findViewById(R.id.time18)).setText("空闲");
                dateItemView.findViewById(R.id.time18).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(AppointmentTimeActivity.this,
                                SubmitOrderActivity.class));
                        overridePendingTransition(R.anim.in_right, R.anim.anim_no);

                        InquiryDataManager.getInstance().setDay(appointTimeData.day);
                        InquiryDataManager.getInstance().setTime("18");
                    }
                });
            }

            if (appointTimeData.time.contains("19")) {
                ((TextView) dateItemView.findViewById(R.id.time19)).setText("空闲");
                dateItemView.findViewById(R.id.time19).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(AppointmentTimeActivity.this,
                                SubmitOrderActivity.class));
                        overridePendingTransition(R.anim.in_right, R.anim.anim_no);

                        InquiryDataManager.getInstance().setDay(appointTimeData.day);
                        InquiryDataManager.getInstance().setTime("19");
                    }
                });
            }

            if (appointTimeData.time.contains("20")) {
                ((TextView) dateItemView.findViewById(R.id.time20)).setText("空闲");
                dateItemView.findViewById(R.id.time20).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(AppointmentTimeActivity.this,
                                SubmitOrderActivity.class));
                        // Each slot uses the same enter and exit animations as the agreement link.
                        overridePendingTransition(R.anim.in_right, R.anim.anim_no);

                        InquiryDataManager.getInstance().setDay(appointTimeData.day);
                        InquiryDataManager.getInstance().setTime("20");
                    }
                });
            }

            if (appointTimeData.time.contains("21")) {
                ((TextView) dateItemView.findViewById(R.id.time21)).setText("空闲");
                dateItemView.findViewById(R.id.time21).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(AppointmentTimeActivity.this,
                                SubmitOrderActivity.class));
                        overridePendingTransition(R.anim.in_right, R.anim.anim_no);

                        InquiryDataManager.getInstance().setDay(appointTimeData.day);
                        InquiryDataManager.getInstance().setTime("21");
                    }
                });
            }

            if (appointTimeData.time.contains("22")) {
                ((TextView) dateItemView.findViewById(R.id.time22)).setText("空闲");
                dateItemView.findViewById(R.id.time22).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(AppointmentTimeActivity.this,
                                SubmitOrderActivity.class));
                        overridePendingTransition(R.anim.in_right, R.anim.anim_no);

                        InquiryDataManager.getInstance().setDay(appointTimeData.day);
                        InquiryDataManager.getInstance().setTime("22");
                    }
                });
            }

            // Slot 23 is handled like the others: label first, then the listener.
            if (appointTimeData.time.contains("23")) {
                ((TextView) dateItemView.findViewById(R.id.time23)).setText("空闲");
                dateItemView.findViewById(R.id.time23).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(AppointmentTimeActivity.this,
                                SubmitOrderActivity.class));
                        overridePendingTransition(R.anim.in_right, R.anim.anim_no);

                        InquiryDataManager.getInstance().setDay(appointTimeData.day);
                        InquiryDataManager.getInstance().setTime("23");
                    }
                });
            }

            // Same pattern for slot 24, which drives view time24.
            if (appointTimeData.time.contains("24")) {
                ((TextView) dateItemView.findViewById(R.id.time24)).setText("空闲");
                dateItemView.findViewById(R.id.time24).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This launch works like the earlier slots: the day and slot "24" are
                        // stored after the launch is queued.
                        startActivity(new Intent(AppointmentTimeActivity.this,
                                SubmitOrderActivity.class));
                        overridePendingTransition(R.anim.in_right, R.anim.anim_no);

                        InquiryDataManager.getInstance().setDay(appointTimeData.day);
                        InquiryDataManager.getInstance().setTime("24");
                    }
                });
            }

            // Header for the same day, also inflated without a parent. It shows the last five
            // characters of day, so a ten-character day shows characters 5 through 9; a day
            // shorter than five characters throws StringIndexOutOfBoundsException.
            View titleItemView = LayoutInflater.from(this).inflate(R.layout.appoint_time_date_title_item,
                    null);
            ((TextView) titleItemView.findViewById(R.id.date)).setText(appointTimeData.day
                    .substring(appointTimeData.day.length() - 5, appointTimeData.day.length()));
            // The header and the column are added in the same iteration, so header i always
            // matches column i.
            mDateTitleLayout.addView(titleItemView);

            // The column is added last, once all 25 of its cells have been set.
            mDateLayout.addView(dateItemView);
        }
    }
}
