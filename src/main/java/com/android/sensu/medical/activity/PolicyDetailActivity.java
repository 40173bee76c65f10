/*
 * Shows one insurance policy for the order in the "order_id" extra and links to its clause, its
 * policy document, its claim process and the insurer's phone. getPolicy runs once in onCreate; on
 * success it fills the text fields and stores the reply in mPolicyRep. Each button handler returns
 * early while mPolicyRep is null, so taps before a successful load, or after a failed one, do
 * nothing. The clause and claim buttons open the same InquiryClause screen,
 * InsuranceClauseActivity, with a different id and title; the policy button opens a browser and
 * the phone button dials at once.
 */
package com.android.sensu.medical.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.TextView;

import com.android.sensu.medical.R;
import com.android.sensu.medical.manager.UserManager;
import com.android.sensu.medical.response.PolicyRep;
import com.android.sensu.medical.utils.DateFormatUtils;
import com.android.sensu.medical.utils.PromptUtils;
import com.android.sensu.medical.utils.client.ApiManager;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PolicyDetailActivity extends BaseActivity implements View.OnClickListener {

    private String mOrderId;

    /**
     * Set only by a reply whose errCode is "0".
     */
    private PolicyRep mPolicyRep;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_policy_detail);
        if (mTitleView != null) {
            mTitleView.setTitle("保单详情");
        }
        mOrderId = getIntent().getStringExtra("order_id");
        findViewById(R.id.insurance_rule).setOnClickListener(this);
        findViewById(R.id.insurance_policy).setOnClickListener(this);
        findViewById(R.id.damage).setOnClickListener(this);
        findViewById(R.id.damage_layout).setOnClickListener(this);

        getPolicy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.insurance_rule:
                if (mPolicyRep == null) return;
                // Same target as the claim button below; only the id in "clause" and the title
                // differ.
                startActivity(new Intent(this, InsuranceClauseActivity.class).putExtra("clause", mPolicyRep.data.clause_id).putExtra("title", "保险条款"));
                overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                break;
            case R.id.insurance_policy:
                if (mPolicyRep == null) return;
                // The reply's report value is opened as a web address.
                openBrowser(mPolicyRep.data.report);
                break;
            case R.id.damage_layout:
                if (mPolicyRep == null) return;
                startActivity(new Intent(this, InsuranceClauseActivity.class).putExtra("clause", mPolicyRep.data.claim_id).putExtra("title", "理赔流程"));
                overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                break;
            case R.id.damage:
                if (mPolicyRep == null) return;
                callPhone(mPolicyRep.data.insurance_products_phone);
                break;
        }
    }

    /**
     * Places the call directly with ACTION_CALL, which needs the CALL_PHONE permission. Without
     * it, no call is placed on this tap: on API 23 and above the method first asks for the
     * permission with request code 10000, and below 23 it simply returns.
     */
    public void callPhone(String phone) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        Uri data = Uri.parse("tel:" + phone);
        intent.setData(data);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= 23) {
                requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 10000);
                return;
            }
            return;
        }
        startActivity(intent);

    }

    /**
     * Opens the address through a chooser titled for picking a browser; if no installed app can
     * handle it, a toast asks the user to get one.
     */
    public void openBrowser(String url) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        if (intent.resolveActivity(getPackageManager()) != null) {
            intent.resolveActivity(getPackageManager());
            startActivity(Intent.createChooser(intent, "请选择浏览器"));
        } else {
            PromptUtils.showToast("请下载浏览器");
        }
    }

    private void getPolicy() {
        ApiManager.getApiService().v2_insurancePolicy(UserManager.getHeadAccessToken(), mOrderId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<PolicyRep>() {
                    @Override
                    public void onCompleted() {

                    }

                    // Network errors show a toast; mPolicyRep stays null and the
                    // buttons stay inactive.
                    @Override
                    public void onError(Throwable e) {
                        PromptUtils.showToast("保单加载失败，请稍后重试");
                    }

                    @Override
                    public void onNext(PolicyRep policyRep) {
                        // errCode "0" marks success; any other code shows the server's message and
                        // leaves the fields and mPolicyRep unset.
                        if (!policyRep.errCode.equals("0")) {
                            PromptUtils.showToast(policyRep.errMsg);
                            return;
                        }
                        mPolicyRep = policyRep;

                        TextView mCompany = (TextView) findViewById(R.id.company);
                        mCompany.setText(policyRep.data.insurance_company);
                        TextView mTitle = (TextView) findViewById(R.id.title);
                        mTitle.setText(policyRep.data.insurance_products_name);

                        TextView mPolicyNum = (TextView) findViewById(R.id.policy_num);
                        mPolicyNum.setText(policyRep.data.report_number);
                        TextView mInsurName = (TextView) findViewById(R.id.insured_name);
                        mInsurName.setText(policyRep.data.insured_name);

                        TextView mInsurAmount = (TextView) findViewById(R.id.insured_amount);
                        mInsurAmount.setText(policyRep.data.coverage_cost);

                        TextView mMoney = (TextView) findViewById(R.id.money);
                        // The price is shown with a ¥ sign in front.
                        mMoney.setText("¥" + policyRep.data.insurance_products_price_cost);
                        TextView mTimes = (TextView) findViewById(R.id.times);
                        // Both ends of the period use the "yyyy-MM-dd HH:mm" pattern and are
                        // joined by 至 into one range.
                        mTimes.setText(DateFormatUtils.getDateToSimpleString("yyyy-MM-dd HH:mm", policyRep.data.report_start_time) + "至" + DateFormatUtils.getDateToSimpleString("yyyy-MM-dd HH:mm", policyRep.data.report_end_time));
                    }
                });
    }
}
