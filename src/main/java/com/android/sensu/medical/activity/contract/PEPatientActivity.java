/*
 * Collects who is being examined plus a receiver name, phone and address. The user picks one
 * contact through ContractListActivity and types the three fields, and the confirm handler checks
 * them and posts them with the order id to the V3 API. On success it opens PENoticeActivity for
 * the same order and finishes. The INTENT_CLOSE extra, read once in initSelfView, decides whether
 * the back button and the system back key can leave the screen. list is shared with
 * ContractAdapter and holds the chosen contact.
 */
package com.android.sensu.medical.activity.contract;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.android.sensu.medical.R;
import com.android.sensu.medical.adapter.ContractAdapter;
import com.android.sensu.medical.base.BaseFragmentActivity;
import com.android.sensu.medical.manager.UserManager;
import com.android.sensu.medical.response.Contract;
import com.android.sensu.medical.response.ContractResultRep;
import com.android.sensu.medical.utils.PromptUtils;
import com.android.sensu.medical.utils.StringUtils;
import com.android.sensu.medical.utils.client.ApiManager;
import com.android.sensu.medical.utils.client.ApiServiceV3;
import com.android.sensu.medical.utils.client.ApiSubscriber;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 体检者
 */
public class PEPatientActivity extends BaseFragmentActivity implements ContractAdapter.OnOperateContract {

    /**
     * Extra key; passing false keeps the user on this screen until the form is saved.
     */
    public static final String INTENT_CLOSE = "CLOSE";
    private boolean mCanBack = true;
    private static final int REQUEST_ADD = 1;
    @BindView(R.id.tv_people_select)
    TextView tvPeopleSelect;
    @BindView(R.id.rv_patient_list)
    RecyclerView rvPatientList;
    @BindView(R.id.edt_name)
    EditText edtName;
    @BindView(R.id.edt_phone)
    EditText edtPhone;
    @BindView(R.id.edt_address)
    EditText edtAddress;
    @BindView(R.id.tv_empty)
    TextView mTvEmpty;

    /**
     * Backs the adapter, so every change to it is followed by notifyDataSetChanged.
     */
    private List<Contract> list;
    private ContractAdapter adapter;
    private String orderId;
    private String peId;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_patient_info;
    }

    @Override
    protected void initSelfView() {
        setMyTitle(getString(R.string.title_input_patient));
        list = new ArrayList<>();
        orderId = getIntent().getStringExtra("order_id");
        // The notice id arrives under "order_pe" and is only passed on to PENoticeActivity.
        peId = getIntent().getStringExtra("order_pe");
        mCanBack = getIntent().getBooleanExtra(INTENT_CLOSE, true);

        if (!mCanBack) {
            findViewById(R.id.back).setVisibility(View.GONE);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rvPatientList.setLayoutManager(layoutManager);

        adapter = new ContractAdapter(false, list, this, this);
        rvPatientList.setAdapter(adapter);
    }

    @Override
    protected void loadData() {

    }

    @OnClick(R.id.tv_ok)
    public void onViewClicked() {
        // The checks run in order and stop at the first failure, so only one toast shows: a
        // contact is chosen, then each text field is non-empty, then the address passes the length
        // rule in StringUtils.
        if (list == null || list.size() == 0) {
            PromptUtils.showToast("请先选择体检者");
            return;
        }

        if (TextUtils.isEmpty(edtName.getText().toString())) {
            PromptUtils.showToast(R.string.input_name);
            return;
        }
        if (TextUtils.isEmpty(edtPhone.getText().toString())) {
            PromptUtils.showToast(R.string.input_phone);
            return;
        }
        if (TextUtils.isEmpty(edtAddress.getText().toString())) {
            PromptUtils.showToast(R.string.input_address);
            return;
        }
        if (!StringUtils.isValidAddress(edtAddress.getText().toString())) {
            PromptUtils.showToast("详细地址长度无效,有效字符2到100个");
            return;
        }

        // Both callbacks dismiss the loading dialog, so it closes whichever way the request ends.
        mLoadingDialog.show("正在保存");
        HashMap<String, Object> param = new HashMap<>();
        param.put("order_id", orderId);
        // Only the first contact is sent; onActivityResult replaces the list with the single
        // picked contact.
        param.put("person_id", list.get(0).getId());
        param.put("receiver_name", edtName.getText().toString());
        param.put("receiver_phone", edtPhone.getText().toString());
        param.put("receiver_address", edtAddress.getText().toString());
        ApiManager.create(ApiServiceV3.class)
                .savePatientInfo(UserManager.getHeadAccessToken(), param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber<ContractResultRep>() {
                    @Override
                    public void onSuccess(ContractResultRep result) {
                        mLoadingDialog.dismiss();
                        if (!result.isSuccess()) {
                            PromptUtils.showToast(result.errMsg);
                            return;
                        }

                        PromptUtils.showToast("保存体检者成功");
                        // String.valueOf turns a null id into the text "null", which
                        // PENoticeActivity rejects with a parameter-error toast.
                        PENoticeActivity.show(PEPatientActivity.this, String.valueOf(orderId), String.valueOf(peId));
                        finish();
                    }

                    @Override
                    public void onFailed(Throwable ex) {
                        mLoadingDialog.dismiss();
                        ex.printStackTrace();
                        PromptUtils.showToast("更新失败,请重试");
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // When leaving is blocked, back only shows a reminder to fill in the patient details.
        if (mCanBack) {
            super.onBackPressed();
        } else {
            PromptUtils.showToast("请填写体检人信息");
        }
    }

    @OnClick(R.id.tv_people_select)
    public void onViewPick() {
        // Opens the contact list in pick mode; the choice comes back in onActivityResult under
        // REQUEST_ADD.
        ContractListActivity.pick(this, true, REQUEST_ADD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick for this request is handled. The picked Contract is read from the
        // "contract" extra and replaces any earlier choice, and the empty hint is hidden.
        if (requestCode == REQUEST_ADD && resultCode == RESULT_OK) {
            mTvEmpty.setVisibility(View.GONE);
            Contract result = (Contract) data.getSerializableExtra("contract");
            list.clear();
            list.add(result);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSelect(Contract data) {

    }

    @Override
    public void delete(Contract data) {
        // Removing the chosen contact empties the list again, so confirm asks for a new pick.
        list.remove(data);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void edit(Contract data) {
        ContractInfoActivity.startActivity(this, data);
    }
}
