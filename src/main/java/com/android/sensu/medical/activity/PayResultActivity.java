/*
 * Shown after a payment: it displays the paid amount and offers three ways out, the home screen,
 * the order detail, or the form for the examinee's details. Order data arrives as Intent extras in
 * onCreate and is mostly forwarded to the next screen. The back key is blocked with a prompt to
 * fill in the examinee's information, so the user leaves through one of the buttons.
 */
package com.android.sensu.medical.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.android.sensu.medical.R;
import com.android.sensu.medical.activity.contract.PEPatientActivity;
import com.android.sensu.medical.bar.StatusBarUtil;
import com.android.sensu.medical.control.IssueKey;
import com.android.sensu.medical.control.WatchedImp;
import com.android.sensu.medical.utils.PromptUtils;

public class PayResultActivity extends BaseActivity implements View.OnClickListener {

    private String mOrderId;
    private String mOrderType;
    private String mOrderNum;
    private String mOrderMoney;
    private String mPaied;
    private String mPeId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pay_result);
        StatusBarUtil.setStatusBarColor(PayResultActivity.this, getResources().getColor(R.color.white));
        if (mTitleView != null) {
            mTitleView.setTitle("");
        }

        mOrderId = getIntent().getStringExtra("order_id");
        mOrderType = getIntent().getStringExtra("order_type");
        mOrderNum = getIntent().getStringExtra("order_num");
        mOrderMoney = getIntent().getStringExtra("order_money");
        // The "amount_rel" extra is the value shown as the paid amount.
        mPaied = getIntent().getStringExtra("amount_rel");
        mPeId = getIntent().getStringExtra("order_pe");

        findViewById(R.id.back).setVisibility(View.GONE);
        TextView mOrderNumText = (TextView) findViewById(R.id.order_num);
        // The order number field gets a fixed text, not mOrderNum.
        mOrderNumText.setText("示例企业");
        TextView mOrderMoneyText = (TextView) findViewById(R.id.order_money);
        mOrderMoneyText.setText(mPaied);
        findViewById(R.id.to_main).setOnClickListener(this);
        findViewById(R.id.order_detail).setOnClickListener(this);
        findViewById(R.id.tv_input_patient_info).setOnClickListener(this);
    }


    @Override
    public void onBackPressed() {
        // super is not called, so the back key never closes this screen.
        PromptUtils.showToast("请填写体检人信息");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.to_main:
                // CLEAR_TOP with SINGLE_TOP brings back the existing MainActivity and closes the
                // screens above it; the watcher event then tells it to switch to its home page.
                startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                WatchedImp.getInstance().notifyWatchers(IssueKey.MAIN_TO_HOME, "");
                break;
            case R.id.order_detail:
                // Type "3" opens OrderDetailActivity with order type "1" and type "2" opens
                // InquiryOrderDetailActivity; for any other type nothing opens, but this screen
                // still closes.
                if (mOrderType.equals("3")) {
                    startActivity(new Intent(this, OrderDetailActivity.class).putExtra("order_id", mOrderId).putExtra("order_type", "1"));
                } else if (mOrderType.equals("2")) {
                    startActivity(new Intent(this, InquiryOrderDetailActivity.class).putExtra("order_id", mOrderId));
                }
                finish();
                break;
            case R.id.tv_input_patient_info:
                startActivity(new Intent(this, PEPatientActivity.class)
                        .putExtra("order_id", mOrderId)
                        .putExtra("order_pe", mPeId)
                        .putExtra("CLOSE", false)
                        .putExtra("order_num", mOrderNum)
                );
                // Finishing here keeps this screen, whose back key is blocked, off the back stack.
                finish();
                break;
        }

    }

    @Override
    public void finish() {
        super.finish();
    }
}
