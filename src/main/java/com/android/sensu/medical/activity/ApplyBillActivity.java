/*
 * Collects invoice details for one order and submits them. The order id is read from the
 * "order_id" extra in initViews. Tapping the region row loads the region tree into RegionManager
 * when it has not been loaded yet, then opens a bottom popup whose selection fills the three
 * region fields and the label. Submitting checks those three fields and five text inputs;
 * applyBill then builds the request map and sends it inside the ParamsManger.checkToken callback.
 * On success it shows the server's message, broadcasts FRESH_ORDER_BILL to watchers and closes
 * with a slide-out animation.
 */
package com.android.sensu.medical.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.sensu.medical.R;
import com.android.sensu.medical.control.IssueKey;
import com.android.sensu.medical.control.WatchedImp;
import com.android.sensu.medical.manager.RegionManager;
import com.android.sensu.medical.manager.UserManager;
import com.android.sensu.medical.response.BaseRep;
import com.android.sensu.medical.response.RegionRep;
import com.android.sensu.medical.utils.InputMethodUtils;
import com.android.sensu.medical.utils.PromptUtils;
import com.android.sensu.medical.utils.client.ApiManager;
import com.android.sensu.medical.utils.client.ApiSubscriber;
import com.android.sensu.medical.utils.client.OnTokenApiListener;
import com.android.sensu.medical.utils.client.ParamsManger;
import com.android.sensu.medical.utils.client.RxTransformer;
import com.android.sensu.medical.view.pop.RegionPop;

import java.util.HashMap;
import java.util.Map;

public class ApplyBillActivity extends BaseActivity implements View.OnClickListener {

    private String mOrderId;
    private RegionPop mRegionPop;
    /**
     * This field and the next two are set together, only by the popup callback, and stay null
     * until the first selection; the submit check relies on that before applyBill reads their ids.
     */
    private RegionRep.RegionData mRegionData;
    private RegionRep.CityData mCityData;
    private RegionRep.CountryData mCountryData;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_bill);
        if (null != mTitleView)
            mTitleView.setTitle("申请发票");
        initViews();
    }

    private void initViews() {
        mOrderId = getIntent().getStringExtra("order_id");
        findViewById(R.id.apply_bill).setOnClickListener(this);
        findViewById(R.id.region_layout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.apply_bill:
                // Any missing region part or empty field shows a toast and stops; isEmpty only
                // rejects zero-length text, so whitespace-only input passes.
                if (mRegionData == null || mCityData == null || mCountryData == null
                        || TextUtils.isEmpty(((EditText) findViewById(R.id.name_edit)).getText().toString())
                        || TextUtils.isEmpty(((EditText) findViewById(R.id.num_edit)).getText().toString())
                        || TextUtils.isEmpty(((EditText) findViewById(R.id.receiver_edit)).getText().toString())
                        || TextUtils.isEmpty(((EditText) findViewById(R.id.receiver_phone_edit)).getText().toString())
                        || TextUtils.isEmpty(((EditText) findViewById(R.id.detail_address)).getText().toString())) {
                    PromptUtils.showToast("请完善信息");
                    return;
                }
                applyBill();
                break;
            case R.id.region_layout:
                // sRegionRep is a static cache shared across screens: the first tap fetches it
                // over the network, later taps open the popup directly.
                if (RegionManager.sRegionRep == null) {
                    region();
                } else {
                    regionSelect();
                }
                break;
        }
    }

    private void regionSelect() {
        // Hides the keyboard so it does not cover the popup anchored at the bottom of the window.
        InputMethodUtils.hideSoftInput(this);
        // A new popup is built on each tap; it is kept in a field so the selection callback can
        // dismiss it.
        mRegionPop = new RegionPop(this, new RegionPop.OnRegionSelectListener() {
            @Override
            public void onRegionSelect(RegionRep.RegionData region, RegionRep.CityData city, RegionRep.CountryData county) {
                mRegionData = region;
                mCityData = city;
                mCountryData = county;
                ((TextView) findViewById(R.id.region)).setText(region.name + " " + city.name + " " + county.name);
                mRegionPop.dismiss();
            }
        });
        mRegionPop.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    private void region() {
        // A loading dialog is shown while the region tree is fetched.
        PromptUtils.showProgressDialog(this, "加载中...");
        ApiManager.getApiService().region()
                .compose(new RxTransformer<RegionRep>())
                .subscribe(new ApiSubscriber<RegionRep>() {
                    @Override
                    public void onSuccess(RegionRep results) {
                        // The cache is filled before regionSelect so the popup has data to show;
                        // onFailed does nothing, so on failure the popup is not opened.
                        RegionManager.initData(results);
                        regionSelect();
                    }

                    @Override
                    public void onFailed(Throwable e) {
                    }
                });
    }

    private void applyBill() {
        // Final because the map is captured by the checkToken callback and sent later, with the
        // field values as they were at tap time.
        final Map<String, Object> map = new HashMap<>();
        map.put("order_id", mOrderId);
        // Sent as the constant 1 on every request from this screen.
        map.put("type", 1);
        map.put("title", ((EditText) findViewById(R.id.name_edit)).getText().toString());
        map.put("number", ((EditText) findViewById(R.id.num_edit)).getText().toString());
        map.put("name", ((EditText) findViewById(R.id.receiver_edit)).getText().toString());
        map.put("phone", ((EditText) findViewById(R.id.receiver_phone_edit)).getText().toString());
        map.put("address", ((EditText) findViewById(R.id.detail_address)).getText().toString());
        map.put("province_id", mRegionData.id);
        map.put("city_id", mCityData.id);
        map.put("region_id", mCountryData.id);

        // The request goes out only when checkToken calls onCheckTokenApi, and the header token is
        // read at that point, not when the map was built.
        ParamsManger.checkToken(new OnTokenApiListener() {
            @Override
            public void onCheckTokenApi() {
                ApiManager.getApiService().applyBill(UserManager.getHeadAccessToken(), map)
                        .compose(new RxTransformer<BaseRep>())
                        .subscribe(new ApiSubscriber<BaseRep>() {
                            @Override
                            public void onSuccess(BaseRep bill) {
                                PromptUtils.showToast(bill.errMsg);
                                // Sends an empty value; only watchers registered for
                                // FRESH_ORDER_BILL react to it.
                                WatchedImp.getInstance().notifyWatchers(IssueKey.FRESH_ORDER_BILL, "");
                                finish();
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
        super.finish();
        overridePendingTransition(0, R.anim.out_right);
    }
}
