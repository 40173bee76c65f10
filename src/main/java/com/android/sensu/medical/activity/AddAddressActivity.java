/*
 * Edits an existing delivery address or creates a new one, and sends it to the server. onCreate
 * reads an optional serialized AddressData extra and, when present, prefills the text fields, the
 * region label, the default flag and the six region id/name fields. The region picker writes those
 * same six fields, loading the region tree over the network first when RegionManager has none
 * cached. Save checks the inputs, then posts them inside ParamsManger.checkToken. On success it
 * notifies FRESH_ADDRESS watchers and closes the screen.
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
import com.android.sensu.medical.response.AddressRep;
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

public class AddAddressActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Address being edited, taken from the "address_data" extra; null when adding a new one, in
     * which case submitAddress sends an empty "id".
     */
    private AddressRep.AddressData mAddressData;

    private EditText mNameEdit, mPhoneEdit, mDetailAddressEdit;

    private RegionPop mRegionPop;

    /**
     * Region selection state, filled either from mAddressData or from the RegionPop callback; all
     * six are always set together, and mProvinceId is the one the save check uses to require a
     * region.
     */
    private String mProvinceId, mProvince, mCityId, mCity, mRegionId, mRegion;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address);
        if (mTitleView != null) mTitleView.setTitle("添加新地址");
        // getSerializableExtra gives null when the extra is absent, which skips the whole prefill
        // block below.
        mAddressData = (AddressRep.AddressData) getIntent().getSerializableExtra("address_data");
        // Must run before the prefill block, which writes into the EditText fields that initViews
        // looks up.
        initViews();
        if (mAddressData != null) {
            mNameEdit.setText(mAddressData.name);
            mPhoneEdit.setText(mAddressData.phone);
            mDetailAddressEdit.setText(mAddressData.address);
            ((TextView) findViewById(R.id.region)).setText(mAddressData.province + " " + mAddressData.city + " " + mAddressData.region);
            // The default flag is carried as the string "2" for default and "1" otherwise; the
            // view's selected state holds the choice until submitAddress reads it back.
            findViewById(R.id.set_default_address).setSelected(mAddressData.is_default.equals("2"));
            mProvinceId = mAddressData.province_id;
            mProvince = mAddressData.province;
            mCityId = mAddressData.city_id;
            mCity = mAddressData.city;
            mRegionId = mAddressData.region_id;
            mRegion = mAddressData.region;
        }

    }

    private void initViews() {
        mNameEdit = (EditText) findViewById(R.id.name);
        mPhoneEdit = (EditText) findViewById(R.id.phone);
        mDetailAddressEdit = (EditText) findViewById(R.id.detail_address);
        findViewById(R.id.set_default_address).setOnClickListener(this);
        findViewById(R.id.choose_region_layout).setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.set_default_address:
                // Toggles the selected state on each tap; no other field tracks whether the
                // address is default.
                if (findViewById(R.id.set_default_address).isSelected()) {
                    findViewById(R.id.set_default_address).setSelected(false);
                } else {
                    findViewById(R.id.set_default_address).setSelected(true);
                }
                break;
            case R.id.choose_region_layout:
                // Region data is cached in a static on RegionManager; the first tap fetches it and
                // opens the picker only from the success callback, and later taps open the picker
                // directly.
                if (RegionManager.sRegionRep == null) {
                    region();
                } else {
                    regionSelect();
                }
                break;
            case R.id.save:
                // Among the region fields only the province id is checked, because the picker and
                // the prefill both set all six at once.
                if (TextUtils.isEmpty(mNameEdit.getText().toString())
                        || TextUtils.isEmpty(mPhoneEdit.getText().toString())
                        || TextUtils.isEmpty(mDetailAddressEdit.getText().toString())
                        || TextUtils.isEmpty(mProvinceId)) {
                    PromptUtils.showToast("请完善信息");
                    return;
                }
                submitAddress();
                break;
        }
    }

    private void regionSelect() {
        // Hides the keyboard so it does not cover the popup shown at the bottom of the window.
        InputMethodUtils.hideSoftInput(this);
        // A new popup is built on each call; its listener copies the three selected levels into
        // the six fields, shows them joined by spaces, and dismisses itself through mRegionPop.
        mRegionPop = new RegionPop(this, new RegionPop.OnRegionSelectListener() {
            @Override
            public void onRegionSelect(RegionRep.RegionData regionData, RegionRep.CityData cityData, RegionRep.CountryData countryData) {
                mProvinceId = regionData.id;
                mProvince = regionData.name;
                mCityId = cityData.id;
                mCity = cityData.name;
                mRegionId = countryData.id;
                mRegion = countryData.name;
                ((TextView) findViewById(R.id.region)).setText(regionData.name + " " + cityData.name + " " + countryData.name);
                mRegionPop.dismiss();
            }
        });
        mRegionPop.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    private void region() {
        ApiManager.getApiService().region()
                .compose(new RxTransformer<RegionRep>())
                .subscribe(new ApiSubscriber<RegionRep>() {
                    @Override
                    public void onSuccess(RegionRep regionRep) {
                        // Caches the response so later taps skip this request, then opens the
                        // picker with the loaded data.
                        RegionManager.initData(regionRep);
                        regionSelect();
                    }

                    @Override
                    public void onFailed(Throwable t) {

                    }
                });
    }

    private void submitAddress() {
        // Declared final because the anonymous token listener below captures it.
        final Map<String, Object> map = new HashMap<>();
        map.put("name", mNameEdit.getText().toString());
        map.put("phone", mPhoneEdit.getText().toString());
        map.put("province_id", mProvinceId);
        map.put("city_id", mCityId);
        map.put("region_id", mRegionId);
        map.put("province", mProvince);
        map.put("city", mCity);
        map.put("region", mRegion);
        map.put("address", mDetailAddressEdit.getText().toString());
        // Same encoding as read in onCreate: selected gives "2", otherwise "1".
        map.put("is_default", findViewById(R.id.set_default_address).isSelected() ? "2" : "1");
        map.put("id", mAddressData == null ? "" : mAddressData.id);
        // The request is built inside the checkToken callback, so the header token from
        // UserManager is read only after that check has run.
        ParamsManger.checkToken(new OnTokenApiListener() {
            @Override
            public void onCheckTokenApi() {
                ApiManager.getApiService().v2_submitAddress(UserManager.getHeadAccessToken(), map)
                        .compose(new RxTransformer<BaseRep>())
                        .subscribe(new ApiSubscriber<BaseRep>() {
                            @Override
                            public void onSuccess(BaseRep baseRep) {
                                // Tells registered watchers that the address list changed, then
                                // closes the screen.
                                WatchedImp.getInstance().notifyWatchers(IssueKey.FRESH_ADDRESS, "");
                                finish();
                            }

                            @Override
                            public void onFailed(Throwable t) {

                            }
                        });
            }
        });

    }
}
