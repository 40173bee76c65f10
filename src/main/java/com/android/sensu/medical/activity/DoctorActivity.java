/*
 * Lists doctors page by page, filtered by department, country, a type code and an optional keyword
 * from the intent. getDoctor builds the query from shared fields (mPage, the two selected filter
 * items, mType, mKeyword), then replaces or appends the adapter's data. Pull-to-refresh and each
 * filter change reset mPage to 1 first, while load-more keeps it. Department and country choices
 * come from drop-down popups whose option lists are fetched on the first tap, given a leading
 * "all" entry with id "0", cached and reused on later taps. The video tab switches mType to "2"
 * and reloads at once.
 */
package com.android.sensu.medical.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.sensu.medical.R;
import com.android.sensu.medical.adapter.DoctorAdapter;
import com.android.sensu.medical.response.DepartmentListRep;
import com.android.sensu.medical.response.DoctorNationalRep;
import com.android.sensu.medical.response.DoctorRep;
import com.android.sensu.medical.utils.client.ApiManager;
import com.android.sensu.medical.utils.client.ApiSubscriber;
import com.android.sensu.medical.utils.client.ApiTransformer;
import com.android.sensu.medical.utils.client.RxTransformer;
import com.android.sensu.medical.view.pop.CountryPop;
import com.android.sensu.medical.view.pop.DepartmentPop;
import com.andview.refreshview.XRefreshView;

import java.util.HashMap;
import java.util.Map;

public class DoctorActivity extends BaseActivity implements View.OnClickListener {

    private DoctorAdapter mDoctorAdapter;
    /**
     * Next page to request, starting at 1, and each successful load increments it. The first load
     * asks for page 1 and leaves 2; a load-more then asks for page 2 and leaves 3. A failed load
     * leaves it unchanged, so the next load-more asks for the same page again.
     */
    private int mPage = 1;
    /**
     * Cached country option list, null until first fetched. While it is null, a tap on the country
     * tab fetches the list instead of showing the popup.
     */
    private DoctorNationalRep mDoctorNationalRep;
    /**
     * Current country selection, null until the user picks one; getDoctor then sends an empty
     * string as country.
     */
    private DoctorNationalRep.DoctorNationalData mDoctorNationalData;
    /**
     * Cached department option list, handled like mDoctorNationalRep for the department tab.
     */
    private DepartmentListRep mDepartmentRep;
    /**
     * Current department selection, null until the user picks one; getDoctor then sends an empty
     * string as department_id.
     */
    private DepartmentListRep.DepartmentItem mDepartmentParent;
    /**
     * Becomes null in onCreate if the intent carries no key_words; getDoctor only sends it when it
     * is non-empty.
     */
    private String mKeyword = "";
    /**
     * "1" for the department and country tabs, "2" for the video tab.
     */
    private String mType = "1";
    private DepartmentPop mDepartmentPop;
    private CountryPop mCountryPop;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor);
        if (mTitleView != null) {
            mTitleView.setTitle("选择医生");
        }
        mKeyword = getIntent().getStringExtra("key_words");
        RecyclerView doctor_rv = (RecyclerView) findViewById(R.id.doctor_recycler);
        doctor_rv.setLayoutManager(new LinearLayoutManager(this));
        mDoctorAdapter = new DoctorAdapter(this);
        doctor_rv.setAdapter(mDoctorAdapter);
        mDoctorAdapter.setForward("1");


        mXRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                super.onRefresh(isPullDown);
                // Refresh starts again from page 1. The adapter is cleared only when that page
                // arrives, so the old list stays visible until then.
                mPage = 1;
                getDoctor();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                super.onLoadMore(isSilence);
                // Load-more keeps mPage, which already points at the page after the last one
                // loaded.
                getDoctor();
            }
        });
        
        // Starts with the department tab underlined.
        resetLine();
        findViewById(R.id.department_line).setVisibility(View.VISIBLE);
        findViewById(R.id.department_layout).setOnClickListener(this);
        findViewById(R.id.country_layout).setOnClickListener(this);
        findViewById(R.id.video_layout).setOnClickListener(this);
        
        getDoctor();

    }

    private void getDoctor() {
        Map<String, Object> data = new HashMap<>();
        data.put("page", mPage);
        // Ten doctors per page.
        data.put("count", 10);
        data.put("country", mDoctorNationalData == null ? "" : mDoctorNationalData.id);
        data.put("department_id", mDepartmentParent == null ? "" : mDepartmentParent.id);
        if (!TextUtils.isEmpty(mKeyword)) {
            data.put("keyword", mKeyword);
        }
        data.put("type", mType);

        ApiManager.getApiService().v2_doctor(data)
                .compose(new RxTransformer<DoctorRep>())
                .subscribe(new ApiSubscriber<DoctorRep>() {
                    @Override
                    public void onSuccess(DoctorRep data) {
                        mXRefreshView.stopLoadMore();
                        mXRefreshView.stopRefresh();
                        // Page 1 replaces the list and later pages are added to it; mPage changes
                        // only here, on success.
                        if (mPage == 1) {
                            mDoctorAdapter.clear();
                        }
                        mDoctorAdapter.setDoctorRep(data);
                        mPage++;
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        // Both loading indicators are stopped on failure too, whichever of refresh
                        // or load-more started the request.
                        mXRefreshView.stopLoadMore();
                        mXRefreshView.stopRefresh();
                    }
                });
    }

    /**
     * Silences lint's API-level check, here for the four-argument showAsDropDown that takes a
     * gravity.
     */
    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.department_layout:
                // Setting mType here does not reload the list. The change takes effect on the next
                // getDoctor call, which a popup selection triggers, so after the video tab a
                // department pick reloads with type "1".
                mType = "1";
                if (mDepartmentRep == null) {
                    getDepartment();
                } else {
                    // Builds a new popup on each tap from the cached list and the current
                    // selection. The same selection handling is repeated in getDepartment's
                    // callback, so any change to it is needed in both places.
                    mDepartmentPop = new DepartmentPop(this, mDepartmentRep, mDepartmentParent, new DepartmentPop.OnDepartmentSelectListener() {
                        @Override
                        public void onDepartmentSelect(DepartmentListRep.DepartmentItem departmentItem) {
                            mDepartmentParent = departmentItem;
                            mPage = 1;
                            getDoctor();
                            // Picking the leading "all" entry restores the tab's default label
                            // instead of showing its title. Its id "0" is still sent as
                            // department_id.
                            if (departmentItem.title.equals("全部")) {
                                ((TextView) findViewById(R.id.department_name)).setText("科室");
                            } else {
                                ((TextView) findViewById(R.id.department_name)).setText(departmentItem.title);
                            }
                        }
                    });
                    mDepartmentPop.showAsDropDown(findViewById(R.id.selection_layout), 0, 0, 0);
                }
                resetLine();
                findViewById(R.id.department_line).setVisibility(View.VISIBLE);
                break;

            case R.id.country_layout:
                mType = "1";
                if (mDoctorNationalRep == null) {
                    getDoctorNational();
                } else {
                    // Mirrors the department case with the cached country list. The same handler
                    // is repeated in getDoctorNational's callback.
                    mCountryPop = new CountryPop(this, mDoctorNationalRep, mDoctorNationalData, new CountryPop.OnCountrySelectListener() {
                        @Override
                        public void onDepartmentSelect(DoctorNationalRep.DoctorNationalData doctorNationalData) {
                            mDoctorNationalData = doctorNationalData;
                            mPage = 1;
                            getDoctor();
                            // The "all" entry restores the default country label, and its id "0"
                            // is still sent as country.
                            if (doctorNationalData.title.equals("全部")) {
                                ((TextView) findViewById(R.id.country_name)).setText("国家");
                            } else {
                                ((TextView) findViewById(R.id.country_name)).setText(doctorNationalData.title);
                            }
                        }
                    });
                    mCountryPop.showAsDropDown(findViewById(R.id.selection_layout), 0, 0, 0);
                }
                resetLine();
                findViewById(R.id.country_line).setVisibility(View.VISIBLE);
                break;

            case R.id.video_layout:
                // The video tab reloads at once from page 1, and the query keeps the chosen
                // department and country.
                mType = "2";
                resetLine();
                findViewById(R.id.video_line).setVisibility(View.VISIBLE);
                mPage = 1;
                getDoctor();
                break;

        }
    }


    /**
     * Hides all three underlines, and each caller then shows the one for the chosen tab. INVISIBLE
     * keeps their space, so the tab row does not shift.
     */
    private void resetLine() {
        findViewById(R.id.country_line).setVisibility(View.INVISIBLE);
        findViewById(R.id.department_line).setVisibility(View.INVISIBLE);
        findViewById(R.id.video_line).setVisibility(View.INVISIBLE);
    }


    private void getDoctorNational() {
        ApiManager.getApiService()
                .v2_doctorNational()
                .compose(new RxTransformer<DoctorNationalRep>())
                .subscribe(new ApiSubscriber<DoctorNationalRep>() {
                    
                    @SuppressLint("NewApi")
                    @Override
                    public void onSuccess(DoctorNationalRep data) {

                        // Prepends the "all" option with id "0", so it is always the popup's first
                        // entry.
                        DoctorNationalRep.DoctorNationalData item = new DoctorNationalRep.DoctorNationalData();
                        item.id = "0";
                        item.title = "全部";
                        data.data.add(0, item);


                        // Cached so that later taps on the country tab skip the fetch.
                        mDoctorNationalRep = data;
                        // Shows the popup as soon as the first fetch returns, so the first tap
                        // still opens it once the list arrives.
                        mCountryPop = new CountryPop(DoctorActivity.this, data, mDoctorNationalData, new CountryPop.OnCountrySelectListener() {
                            @Override
                            public void onDepartmentSelect(DoctorNationalRep.DoctorNationalData doctorNationalData) {
                                mDoctorNationalData = doctorNationalData;
                                mPage = 1;
                                getDoctor();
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
                    public void onFailed(Throwable e) {
                    }
                });
    }

    private void getDepartment() {
        ApiManager.getApiService()
                .department()
                .compose(ApiTransformer.<DepartmentListRep>create())
                .subscribe(new ApiSubscriber<DepartmentListRep>() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onSuccess(DepartmentListRep data) {
                        //增加一个全部选项
                        DepartmentListRep.DepartmentItem item = new DepartmentListRep.DepartmentItem();
                        // The added entry goes first with id "0", the same shape as the country
                        // list's entry.
                        item.id = "0";
                        item.title = "全部";
                        data.data.add(0, item);


                        // Cached here; later taps on the department tab build the popup from it.
                        mDepartmentRep = data;
                        mDepartmentPop = new DepartmentPop(DoctorActivity.this, mDepartmentRep, mDepartmentParent, new DepartmentPop.OnDepartmentSelectListener() {
                            @Override
                            public void onDepartmentSelect(DepartmentListRep.DepartmentItem departmentItem) {
                                mDepartmentParent = departmentItem;
                                mPage = 1;
                                getDoctor();
                                if (departmentItem.title.equals("全部")) {
                                    ((TextView) findViewById(R.id.department_name)).setText("科室");
                                } else {
                                    ((TextView) findViewById(R.id.department_name)).setText(departmentItem.title);
                                }
                            }
                        });
                        mDepartmentPop.showAsDropDown(findViewById(R.id.selection_layout), 0, 0, 0);
                    }

                    @Override
                    public void onFailed(Throwable e) {
                    }
                });
    }
    
}
