/*
 * Shows a form for adding or editing one Contract record and sends it to the server. A caller
 * starts it through startActivity, passing a Contract to edit or null to add; initSelfView reads
 * that extra, picks the title and prefills the form. The title-bar save view and the birthday
 * field are wired through click bindings to save and pickTime. save validates the input with
 * verify, copies every field onto mContract, and update posts it as a map, closing the screen only
 * when the server reports success.
 */
package com.android.sensu.medical.activity.contract;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.android.sensu.medical.R;
import com.android.sensu.medical.base.BaseFragmentActivity;
import com.android.sensu.medical.manager.UserManager;
import com.android.sensu.medical.response.Contract;
import com.android.sensu.medical.response.ContractResultRep;
import com.android.sensu.medical.utils.PromptUtils;
import com.android.sensu.medical.utils.StringUtils;
import com.android.sensu.medical.utils.client.ApiManager;
import com.android.sensu.medical.utils.client.ApiServiceV3;
import com.android.sensu.medical.utils.client.ApiSubscriber;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * @desc profile
 */
public class ContractInfoActivity extends BaseFragmentActivity {

    /**
     * Extra key for the Contract to edit; initSelfView reads it back with getSerializableExtra.
     */
    public static final String INTENT_DATA = "contract";

    @BindView(R.id.title_right)
    TextView titleRight;
    @BindView(R.id.edt_name)
    EditText edtName;
    @BindView(R.id.rb_male)
    RadioButton rbMale;
    @BindView(R.id.rb_female)
    RadioButton rbFemale;
    @BindView(R.id.edt_phone)
    EditText edtPhone;
    @BindView(R.id.edt_tv_birthday)
    TextView edtTvBirthday;
    @BindView(R.id.edt_id)
    EditText edtId;
    @BindView(R.id.edt_passport)
    EditText edtPassport;
    @BindView(R.id.edt_email)
    EditText edtEmail;
    @BindView(R.id.edt_address)
    EditText edtAddress;
    @BindView(R.id.edt_illness)
    EditText edtIllness;
    /**
     * Record being edited; null when adding until save creates one, after which it keeps the
     * entered values even if the request fails.
     */
    private Contract mContract;
    /**
     * True when no Contract arrived in the intent; here it only decides which title is shown.
     */
    private boolean mInsert;


    public static void startActivity(Activity activity, Contract contract) {
        Intent intent = new Intent(activity, ContractInfoActivity.class);

        // Leaving the extra out for null is what makes the screen open in add mode.
        if (contract != null) {
            intent.putExtra(INTENT_DATA, contract);
        }

        activity.startActivity(intent);
    }


    /**
     * Nothing to fetch: the form is filled from the intent in initSelfView.
     */
    @Override
    protected void loadData() {

    }

    @Override
    protected void initSelfView() {
        mContract = (Contract) getIntent().getSerializableExtra(INTENT_DATA);

        mInsert = mContract == null;

        if (mInsert) {
            setMyTitle("新增档案");
        } else {
            setMyTitle("编辑档案");
            fillData();
        }

        // The shared right-hand title view becomes the save button; its click reaches save through
        // the binding.
        titleRight.setVisibility(View.VISIBLE);
        titleRight.setText("保存");
        titleRight.setTextColor(getResources().getColor(R.color.money));
    }

    private void fillData() {
        if (mContract == null) {
            return;
        }

        edtName.setText(mContract.getName());
        edtPhone.setText(mContract.getPhone());
        edtId.setText(mContract.getIdentity_card());
        edtPassport.setText(mContract.getPassport());
        edtEmail.setText(mContract.getEmail());
        edtAddress.setText(mContract.getAddress());
        edtIllness.setText(mContract.getSymptom());

        // Both radio buttons are set so that exactly one reflects the stored sex.
        rbMale.setChecked(mContract.isMan());
        rbFemale.setChecked(!mContract.isMan());

        edtTvBirthday.setText(mContract.getBirthday());
    }

    @OnClick(R.id.edt_tv_birthday)
    void pickTime() {
        // The picker opens on today's date, not on any birthday already shown in the field.
        Calendar calendar = Calendar.getInstance();

        // DatePicker months are zero-based, hence month + 1; the format pads month and day to two
        // digits, so a month index of 2 and day 7 become 03 and 07 after the year.
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, (datePicker, year, month, dayOfMonth) -> edtTvBirthday.setText(String.format(Locale.getDefault(), "%4d-%02d-%02d", year, (month + 1), dayOfMonth)), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        datePickerDialog.show();
    }

    @OnClick(R.id.title_right)
    void save() {
        // Validation runs before anything is copied, so a rejected form leaves mContract
        // untouched.
        if (!verify()) {
            return;
        }

        if (mContract == null) {
            // In add mode the Contract is created here, just before it is filled.
            mContract = new Contract();
        }

        mContract.setName(edtName.getText().toString());
        mContract.setPhone(edtPhone.getText().toString());
        // Sex is taken from the male button alone; an unchecked male button is saved as not male.
        mContract.setSex(rbMale.isChecked());
        mContract.setAddress(edtAddress.getText().toString());
        mContract.setBirthday(edtTvBirthday.getText().toString());
        mContract.setIdentity_card(edtId.getText().toString());
        mContract.setSymptom(edtIllness.getText().toString());
        mContract.setPassport(edtPassport.getText().toString());
        mContract.setEmail(edtEmail.getText().toString());


        update(mContract);
    }

    private void update(Contract contract) {
        mLoadingDialog.show("正在保存");

        Map<String, Object> data = new HashMap<>();

        data.put("id", contract.getId());
        data.put("name", contract.getName());
        // The server receives sex as an int parsed from the String that getSex returns, so getSex
        // must yield digits or parseInt throws before the request is sent.
        data.put("sex", Integer.parseInt(contract.getSex()));
        data.put("phone", contract.getPhone());
        // Optional fields go out as empty strings when null or empty, since TextUtils.isEmpty
        // treats both alike; name and phone are sent as-is because verify already required them.
        data.put("birthday", !TextUtils.isEmpty(contract.getBirthday()) ? contract.getBirthday() : "");
        data.put("identity_card", !TextUtils.isEmpty(contract.getIdentity_card()) ? contract.getIdentity_card() : "");
        data.put("passport", !TextUtils.isEmpty(contract.getPassport()) ? contract.getPassport() : "");
        data.put("address", !TextUtils.isEmpty(contract.getAddress()) ? contract.getAddress() : "");
        data.put("symptom", !TextUtils.isEmpty(contract.getSymptom()) ? contract.getSymptom() : "");
        data.put("email", !TextUtils.isEmpty(contract.getEmail()) ? contract.getEmail() : "");

        // The call runs on the IO scheduler and its result is delivered on the main thread, where
        // the dialog and toasts are touched.
        ApiManager.create(ApiServiceV3.class).saveContract(UserManager.getHeadAccessToken(), data)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new ApiSubscriber<ContractResultRep>() {
            @Override
            public void onSuccess(ContractResultRep rep) {
                // Both result paths dismiss the loading dialog shown at the start of update.
                mLoadingDialog.dismiss();
                // A failure reported by the server keeps the screen open with the server's
                // message, so the user can correct and save again.
                if (!rep.isSuccess()) {
                    PromptUtils.showToast("更新失败:" + rep.errMsg);
                    return;
                }
                // Closing returns to the caller; ContractListActivity refreshes its list when it
                // resumes after a pause.
                finish();
            }

            @Override
            public void onFailed(Throwable e) {
                mLoadingDialog.dismiss();
                e.printStackTrace();
                PromptUtils.showToast("更新失败,请重试");
            }
        });
    }

    /**
     * Checks only name and phone: name must be non-empty and pass StringUtils.isValidLength, and
     * phone must be non-empty; the first failing rule shows a toast and returns false, so later
     * rules are not checked.
     */
    private boolean verify() {
        if (edtName.getText().toString().isEmpty()) {
            PromptUtils.showToast("请输入姓名");
            return false;
        }

        if (!StringUtils.isValidLength(edtName.getText().toString())) {
            PromptUtils.showToast("姓名有效个数为2-15");
            return false;
        }

        if (edtPhone.getText().toString().isEmpty()) {
            PromptUtils.showToast("请输入电话号码");
            return false;
        }
        return true;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_contract_detail;
    }

}
