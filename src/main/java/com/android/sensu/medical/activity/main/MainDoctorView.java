/*
 * Shows a paged list of doctors with pull-to-refresh and pull-up loading, filtered by department,
 * country and service type picked from drop-down popups. The filter state lives in
 * mDepartmentParent, mDoctorNationalData and mType, and the page counter in mPage. Each filter
 * selection resets mPage to 1 and calls getDoctor, which builds the request from those fields.
 * onFinishInflate must run before any load, because it creates the refresh view and adapter that
 * getDoctor's callbacks use. The header also opens the login, message and search screens.
 */
package com.android.sensu.medical.activity.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sensu.medical.R;
import com.android.sensu.medical.activity.LoginActivity;
import com.android.sensu.medical.activity.MsgActivity;
import com.android.sensu.medical.activity.SearchActivity;
import com.android.sensu.medical.adapter.DoctorAdapter;
import com.android.sensu.medical.base.IRefreshView;
import com.android.sensu.medical.headerfooter.CustomFooterView;
import com.android.sensu.medical.headerfooter.CustomHeader;
import com.android.sensu.medical.manager.UserManager;
import com.android.sensu.medical.response.DepartmentListRep;
import com.android.sensu.medical.response.DoctorNationalRep;
import com.android.sensu.medical.response.DoctorRep;
import com.android.sensu.medical.utils.client.ApiManager;
import com.android.sensu.medical.utils.client.ApiSubscriber;
import com.android.sensu.medical.utils.client.ApiTransformer;
import com.android.sensu.medical.utils.client.RxTransformer;
import com.android.sensu.medical.view.pop.CountryPop;
import com.android.sensu.medical.view.pop.DepartmentPop;
import com.android.sensu.medical.view.pop.ServicePop;
import com.andview.refreshview.XRefreshView;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MainDoctorView extends LinearLayout implements View.OnClickListener, IRefreshView {
    private XRefreshView mXRefreshView;
    private DoctorAdapter mDoctorAdapter;
    /**
     * Cached country and department responses. Each click still fetches a fresh list before the
     * popup is shown.
     */
    private DoctorNationalRep mDoctorNationalRep;
    private DepartmentListRep mDepartmentRep;
    /**
     * Selected department; null until the user picks one, and sent as an empty string while null.
     */
    private DepartmentListRep.DepartmentItem mDepartmentParent;
    /**
     * Selected country; null until the user picks one, and sent as an empty string while null.
     */
    private DoctorNationalRep.DoctorNationalData mDoctorNationalData;
    /**
     * Next page to request. When it is 1, the next successful response replaces the list instead
     * of adding to it.
     */
    private int mPage = 1;
    /**
     * The doctor request in flight. It is unsubscribed before a new request starts, so a late
     * response for an older filter or page cannot reach the adapter.
     */
    private Subscription mSubscription;
    /**
     * Service type sent as "type". The values "1", "2" and "3" are mapped to header labels in the
     * service popup callback.
     */
    private String mType = "1";

    private DepartmentPop mDepartmentPop;
    private CountryPop mCountryPop;
    private ServicePop mServicePop;

    public MainDoctorView(Context context) {
        super(context);
    }

    public MainDoctorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MainDoctorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initRefreshView();
        RecyclerView recyclerView = ((RecyclerView) findViewById(R.id.recycler));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(mDoctorAdapter = new DoctorAdapter(getContext()));
        mDoctorAdapter.setForward("1");
        mXRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                super.onRefresh(isPullDown);
                // A pull-down restarts at page 1, so onNext clears the adapter before filling it.
                mPage = 1;
                getDoctor();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                super.onLoadMore(isSilence);
                // Load-more keeps mPage, which the last successful onNext already advanced, so the
                // next page is requested.
                getDoctor();
            }
        });

        findViewById(R.id.department_layout).setOnClickListener(this);
        findViewById(R.id.country_layout).setOnClickListener(this);
        findViewById(R.id.service_layout).setOnClickListener(this);
        findViewById(R.id.msg_layout).setOnClickListener(this);
        findViewById(R.id.search_layout).setOnClickListener(this);
    }

    /**
     * Shows the unread badge with its count when status is nonzero. At 0 it becomes INVISIBLE,
     * which keeps its layout space. For example, status 3 shows "3", and 0 hides the badge.
     */
    public void setMsgStatus(int status) {
        findViewById(R.id.msg_tips).setVisibility(status != 0 ? VISIBLE : INVISIBLE);
        ((TextView) findViewById(R.id.msg_tips)).setText(String.valueOf(status));
    }

    private void initRefreshView() {
        mXRefreshView = findViewById(R.id.doctor_refresh_view);
        mXRefreshView.setMoveForHorizontal(true);
        mXRefreshView.setPullLoadEnable(true);
        // With auto-load off and release-to-load on, the next page loads only after the user pulls
        // up and releases.
        mXRefreshView.setAutoLoadMore(false);
        mXRefreshView.setCustomHeaderView(new CustomHeader(getContext(), 1000));
        mXRefreshView.setCustomFooterView(new CustomFooterView(getContext()));
        mXRefreshView.enableReleaseToLoadMore(true);
        mXRefreshView.enableRecyclerViewPullUp(true);
        mXRefreshView.enablePullUpWhenLoadCompleted(true);
    }

    /**
     * Requests 10 doctors for mPage using the current filters. For example, after a refresh the
     * request is page 1, count 10, and the current country, department and type.
     */
    private void getDoctor() {
        Map<String, Object> map = new HashMap<>();
        map.put("page", mPage);
        map.put("count", 10);
        //全国
        map.put("country", mDoctorNationalData == null ? "" : mDoctorNationalData.id);
        map.put("department_id", mDepartmentParent == null ? "" : mDepartmentParent.id);
        map.put("type", mType);

        // Cancels the previous request so that only the latest filter and page can update the
        // list.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        mSubscription = ApiManager
                .getApiService()
                .v2_doctor(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<DoctorRep>() {
                    @Override
                    public void onCompleted() {
                        // Both indicators are stopped because this subscriber is shared by refresh
                        // and load-more and does not track which one started it.
                        mXRefreshView.stopLoadMore();
                        mXRefreshView.stopRefresh();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the indicators stop and mPage is left unchanged, so the same
                        // page is requested next time.
                        mXRefreshView.stopLoadMore();
                        mXRefreshView.stopRefresh();
                    }

                    @Override
                    public void onNext(DoctorRep doctorRep) {
                        // Responses with an errCode other than "0" are dropped: the list is
                        // untouched and mPage does not advance.
                        if (!doctorRep.errCode.equals("0")) return;
                        // Trace: a refresh sets mPage to 1, the response clears and fills the
                        // list, and mPage becomes 2. A later load-more then requests page 2.
                        if (mPage == 1) mDoctorAdapter.clear();
                        mDoctorAdapter.setDoctorRep(doctorRep);
                        mPage ++;
                    }
                });
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.department_layout:
                // Both branches fetch the department list again, so each click builds its popup
                // from a fresh response.
                if (mDepartmentRep == null) {
                    getDepartment();
                } else {
                    getDepartment();
                }
                break;
            case R.id.country_layout:
                if (mDoctorNationalRep == null) {
                    getDoctorNational();
                } else {
                    getDoctorNational();
                }
                break;
            case R.id.service_layout:
                // A new popup is built on each click and receives the current mType.
                mServicePop = new ServicePop(getContext(), mType, new ServicePop.OnServiceSelectListener() {
                    @Override
                    public void onServiceSelect(String type) {
                        // A selection stores the type, restarts at page 1, reloads the list, and
                        // then updates the header label. A type other than "1", "2" or "3" leaves
                        // the label as it was.
                        mType = type;
                        mPage = 1;
                        getDoctor();
                        if (mType.equals("1")) {
                            ((TextView) findViewById(R.id.service_name)).setText("服务类型");
                        } else if (mType.equals("2")) {
                            ((TextView) findViewById(R.id.service_name)).setText("视频咨询");
                        } else if (mType.equals("3")) {
                            ((TextView) findViewById(R.id.service_name)).setText("线下服务");
                        }
                    }
                });
                // Every filter popup is anchored below selection_layout.
                mServicePop.showAsDropDown(findViewById(R.id.selection_layout), 0, 0, 0);
                break;
            case R.id.msg_layout:
                // A logged-out user gets the login screen sliding in from the bottom. Otherwise
                // the message screen slides in from the right.
                if (!UserManager.isUserLogin()) {
                    getContext().startActivity(new Intent(getContext(), LoginActivity.class));
                    ((Activity) getContext()).overridePendingTransition(R.anim.in_bottom, R.anim.anim_no);
                } else {
                    getContext().startActivity(new Intent(getContext(), MsgActivity.class));
                    ((Activity) getContext()).overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                }
                break;
            case R.id.search_layout:
                // Opens search with "type" set to "2"; the home view uses "1".
                getContext().startActivity(new Intent(getContext(), SearchActivity.class)
                        .putExtra("type", "2"));
                ((Activity) getContext()).overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                break;
        }
    }

    /**
     * 全国
     */
    private void getDoctorNational() {
        // Fetches the countries, puts a synthetic entry first, caches the result, and shows a
        // popup that receives the current selection. On failure no popup appears.
        ApiManager
                .getApiService()
                .v2_doctorNational()
                .compose(new RxTransformer<DoctorNationalRep>())
                .subscribe(new ApiSubscriber<DoctorNationalRep>() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onSuccess(DoctorNationalRep doctorNationalRep) {
                        DoctorNationalRep.DoctorNationalData doctorNationalData = new DoctorNationalRep.DoctorNationalData();
                        doctorNationalData.id = "0";
                        doctorNationalData.title = "全部";
                        // The synthetic entry has id "0". Picking it makes mDoctorNationalData
                        // non-null, so later requests send country "0" instead of an empty string.
                        doctorNationalRep.data.add(0, doctorNationalData);
                        mDoctorNationalRep = doctorNationalRep;
                        mCountryPop = new CountryPop(getContext(), doctorNationalRep, mDoctorNationalData, new CountryPop.OnCountrySelectListener() {
                            @Override
                            public void onDepartmentSelect(DoctorNationalRep.DoctorNationalData doctorNationalData) {
                                mDoctorNationalData = doctorNationalData;
                                mPage = 1;
                                getDoctor();
                                // The label reset is decided by comparing titles, so any entry
                                // whose title equals the synthetic one also restores the default
                                // label.
                                if (doctorNationalData.title.equals("全部")) {
                                    ((TextView) findViewById(R.id.country_name)).setText("国家");
                                } else {
                                    ((TextView) findViewById(R.id.country_name)).setText(doctorNationalData.title);
                                }
                            }
                        });
                        mCountryPop.showAsDropDown(findViewById(R.id.selection_layout), 0, 0, 0);
                    }

                    @Override
                    public void onFailed(Throwable throwable) { }
                });
    }

    /**
     * Same pattern as getDoctorNational, for departments: fetch, put a synthetic id "0" entry
     * first, cache, and show the popup with the current selection.
     */
    private void getDepartment() {
        ApiManager
                .getApiService()
                .department()
                .compose(ApiTransformer.<DepartmentListRep>create())
                .subscribe(new ApiSubscriber<DepartmentListRep>() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onSuccess(DepartmentListRep departmentListRep) {
                        DepartmentListRep.DepartmentItem departmentItem = new DepartmentListRep.DepartmentItem();
                        departmentItem.id = "0";
                        departmentItem.title = "全部";
                        // Placed at index 0 so it is the first option. Choosing it sends
                        // department_id "0" from then on.
                        departmentListRep.data.add(0, departmentItem);
                        mDepartmentRep = departmentListRep;
                        mDepartmentPop = new DepartmentPop(getContext(), mDepartmentRep, mDepartmentParent, new DepartmentPop.OnDepartmentSelectListener() {
                            @Override
                            public void onDepartmentSelect(DepartmentListRep.DepartmentItem item) {
                                mDepartmentParent = item;
                                mPage = 1;
                                getDoctor();
                                // As with countries, the default label is restored by matching the
                                // title, not the id.
                                if (item.title.equals("全部")) {
                                    ((TextView) findViewById(R.id.department_name)).setText("科室");
                                } else {
                                    ((TextView) findViewById(R.id.department_name)).setText(item.title);
                                }
                            }
                        });
                        mDepartmentPop.showAsDropDown(findViewById(R.id.selection_layout), 0, 0, 0);
                    }

                    @Override
                    public void onFailed(Throwable throwable) { }
                });
    }


    @Override
    public void refresh() {
        // Reloads the list from page 1.
        mPage = 1;
        getDoctor();
    }
}
