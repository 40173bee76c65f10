/*
 * Queries one keyword across categories and shows the results in stacked lists. The "type" extra
 * sets mType, which decides which hot keywords are fetched and which result sections may appear.
 * "1" allows products, doctors and hospitals, "2" only doctors, and "3" only products. A keyword
 * enters through the Enter key, the search button or a tapped hot keyword; each sets mKeyword and
 * calls getSearch. getSearch fills the product, doctor and hospital adapters and toggles their
 * section layouts. The "more" buttons open a full list screen for a category with the last
 * searched keyword.
 */
package com.android.sensu.medical.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.android.sensu.medical.R;
import com.android.sensu.medical.adapter.SearchArticleAdapter;
import com.android.sensu.medical.adapter.SearchDnaAdapter;
import com.android.sensu.medical.adapter.SearchDoctorAdapter;
import com.android.sensu.medical.adapter.SearchHospitalAdapter;
import com.android.sensu.medical.adapter.SearchInsuranceAdapter;
import com.android.sensu.medical.adapter.SearchProductAdapter;
import com.android.sensu.medical.manager.CustomLinearLayoutManager;
import com.android.sensu.medical.response.HotKeywordRep;
import com.android.sensu.medical.response.SearchRep;
import com.android.sensu.medical.utils.InputMethodUtils;
import com.android.sensu.medical.utils.PromptUtils;
import com.android.sensu.medical.utils.client.ApiManager;
import com.android.sensu.medical.utils.client.ApiSubscriber;
import com.android.sensu.medical.utils.client.ApiTransformer;
import com.android.sensu.medical.utils.client.RxTransformer;
import com.android.sensu.medical.view.HotKeywordView;

import java.util.HashMap;
import java.util.Map;

public class SearchActivity extends BaseActivity implements View.OnClickListener {

    private HotKeywordView mHotKeywordView;
    private EditText mSearchEdit;
    /**
     * Last keyword searched. It is set before each getSearch call and reused by the "more"
     * buttons, so it stays null until the first search.
     */
    private String mKeyword;
    /**
     * Overwritten in onCreate by the "type" extra, so this default does not survive. getSearch
     * compares it with "1", "2" and "3".
     */
    private String mType = "1";

    private SearchProductAdapter mSearchProductAdapter;
    private SearchDnaAdapter mSearchDnaAdapter;
    private SearchInsuranceAdapter mSearchInsuranceAdapter;
    private SearchDoctorAdapter mSearchDoctorAdapter;
    private SearchArticleAdapter mSearchArticleAdapter;
    private SearchHospitalAdapter mSearchHospitalAdapter;

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        mType = getIntent().getStringExtra("type");
        initViews();
    }

    private void initViews() {
        mSearchEdit = (EditText) findViewById(R.id.search_edit);
        mHotKeywordView = (HotKeywordView) findViewById(R.id.hot_keyword_view);
        // Tapping a hot keyword fills the box, which also hides the keyword view through the
        // watcher below, then searches at once.
        mHotKeywordView.setOnItemClick(new HotKeywordView.OnItemClick() {
            @Override public void onItemClick(final HotKeywordRep.HotKeywordData hotKeywordData) {
                mSearchEdit.setText(hotKeywordData.content);
                mKeyword = hotKeywordData.content;
                getSearch();
            }
        });
        // All six lists share one setup: a CustomLinearLayoutManager with setScrollEnabled(false),
        // and an adapter kept in a field so results can be pushed in later.
        RecyclerView product = (RecyclerView) findViewById(R.id.product_recycler);
        CustomLinearLayoutManager productManager = new CustomLinearLayoutManager(this);
        productManager.setScrollEnabled(false);
        product.setLayoutManager(productManager);
        product.setAdapter(mSearchProductAdapter = new SearchProductAdapter(this));

        RecyclerView dna = (RecyclerView) findViewById(R.id.dna_recycler);
        CustomLinearLayoutManager dnaManager = new CustomLinearLayoutManager(this);
        dnaManager.setScrollEnabled(false);
        dna.setLayoutManager(dnaManager);
        dna.setAdapter(mSearchDnaAdapter = new SearchDnaAdapter(this));

        RecyclerView insurance = (RecyclerView) findViewById(R.id.insurance_recycler);
        CustomLinearLayoutManager insuranceManager = new CustomLinearLayoutManager(this);
        insuranceManager.setScrollEnabled(false);
        insurance.setLayoutManager(insuranceManager);
        insurance.setAdapter(mSearchInsuranceAdapter = new SearchInsuranceAdapter(this));


        RecyclerView doctor = (RecyclerView) findViewById(R.id.doctor_recycler);
        CustomLinearLayoutManager doctorManager = new CustomLinearLayoutManager(this);
        doctorManager.setScrollEnabled(false);
        doctor.setLayoutManager(doctorManager);
        doctor.setAdapter(mSearchDoctorAdapter = new SearchDoctorAdapter(this));

        RecyclerView article = (RecyclerView) findViewById(R.id.article_recycler);
        CustomLinearLayoutManager articleManager = new CustomLinearLayoutManager(this);
        articleManager.setScrollEnabled(false);
        article.setLayoutManager(articleManager);
        article.setAdapter(mSearchArticleAdapter = new SearchArticleAdapter(this));

        RecyclerView hospital = (RecyclerView) findViewById(R.id.hospital_recycler);
        CustomLinearLayoutManager hospitalManager = new CustomLinearLayoutManager(this);
        hospitalManager.setScrollEnabled(false);
        hospital.setLayoutManager(hospitalManager);
        hospital.setAdapter(mSearchHospitalAdapter = new SearchHospitalAdapter(this));

        // Enter on key-down hides the keyboard and searches. Unlike the search button, this path
        // also searches an empty box. Returning false leaves the event unconsumed, so other
        // handling of the key still runs.
        mSearchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override public boolean onKey(final View view, final int keyCode, final KeyEvent keyEvent) {
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyEvent != null) {
                    if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        InputMethodUtils.hideSoftInput(SearchActivity.this);
                        mKeyword = mSearchEdit.getText().toString();
                        getSearch();
                        return false;
                    }
                }
                return false;
            }
        });
        mSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

            }

            @Override public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

            }

            // The hot keyword view is shown only while the box is empty; clearing the text brings
            // it back.
            @Override public void afterTextChanged(final Editable s) {
                if (s.toString().length() > 0) {
                    mHotKeywordView.setVisibility(View.GONE);
                } else {
                    mHotKeywordView.setVisibility(View.VISIBLE);
                }
            }
        });


        findViewById(R.id.search).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.product_more).setOnClickListener(this);
        findViewById(R.id.dna_more).setOnClickListener(this);
        findViewById(R.id.insurance_more).setOnClickListener(this);
        findViewById(R.id.article_more).setOnClickListener(this);
        findViewById(R.id.doctor_more).setOnClickListener(this);
        findViewById(R.id.hospital_more).setOnClickListener(this);

        // Hot keywords are requested once, after onCreate has set mType from the intent.
        getHotKeyword();
    }

    @Override public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.out_right);
    }

    /**
     * The search button needs non-empty text. Each "more" case starts its list screen with
     * key_words set to mKeyword and plays in_right for the new screen.
     */
    @Override public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.search:
                if (!TextUtils.isEmpty(mSearchEdit.getText().toString())) {
                    mKeyword = mSearchEdit.getText().toString();
                    InputMethodUtils.hideSoftInput(SearchActivity.this);
                    getSearch();
                }
                break;
            case R.id.product_more:
                // Only the product screen also receives from=search.
                startActivity(new Intent(this, ProductActivity.class).putExtra("key_words", mKeyword).putExtra("from", "search"));
                overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                break;
            case R.id.dna_more:
                startActivity(new Intent(this, CheckDnaActivity.class).putExtra("key_words", mKeyword));
                overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                break;
            case R.id.insurance_more:
                startActivity(new Intent(this, InsuranceHealthActivity.class).putExtra("key_words", mKeyword));
                overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                break;
            case R.id.article_more:
                startActivity(new Intent(this, ArticleActivity.class).putExtra("key_words", mKeyword));
                overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                break;
            case R.id.doctor_more:
                startActivity(new Intent(this, DoctorActivity.class).putExtra("key_words", mKeyword));
                overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                break;
            case R.id.hospital_more:
                startActivity(new Intent(this, SearchHospitalActivity.class).putExtra("key_words", mKeyword));
                overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                break;
            default:
                break;
        }
    }

    /**
     * Each of the three sections is filled, then shown only if it has results and mType allows it.
     * For example, type "2" with 3 goods and 0 doctors hides products because of the type, hides
     * doctors because the list is empty, hides hospitals, and shows the no-results toast for
     * doctors.
     */
    private void getSearch() {
        Map<String, Object> map = new HashMap<>();
        map.put("keyword", mKeyword);
        ApiManager.getApiService().v2_search(map).compose(new RxTransformer<>()).subscribe(new ApiSubscriber<SearchRep>() {
            @Override public void onSuccess(final SearchRep searchRep) {
                // Adapters are updated even when their section ends up hidden, so each list holds
                // the latest result.
                mSearchProductAdapter.setProductItemList(searchRep.data.goods);
                if (searchRep.data.goods.size() > 0 && (mType.equals("1") || mType.equals("3"))) {
                    findViewById(R.id.product_layout).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.product_layout).setVisibility(View.GONE);
                }
                mSearchDoctorAdapter.setDoctorItemList(searchRep.data.doctor);
                if (searchRep.data.doctor.size() > 0 && (mType.equals("1") || mType.equals("2"))) {
                    findViewById(R.id.doctor_layout).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.doctor_layout).setVisibility(View.GONE);
                }
                mSearchHospitalAdapter.setHospitalReq(searchRep.data.hospital);
                if (searchRep.data.hospital.size() > 0 && mType.equals("1")) {
                    findViewById(R.id.hospital_layout).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.hospital_layout).setVisibility(View.GONE);
                }
                // The no-results toast depends on the type. Type "2" checks doctors only, "3"
                // checks goods only, and "1" needs all three lists empty. A failed request shows
                // nothing.
                if (searchRep.data.doctor.size() < 1 && mType.equals("2")) {
                    PromptUtils.showToast("无符合条件结果");
                }
                if (searchRep.data.goods.size() < 1 && mType.equals("3")) {
                    PromptUtils.showToast("无符合条件结果");
                }
                if (searchRep.data.doctor.size() < 1 && searchRep.data.goods.size() < 1 && searchRep.data.hospital.size() < 1 && mType.equals("1")) {
                    PromptUtils.showToast("无符合条件结果");
                }
            }

            @Override public void onFailed(final Throwable e) {

            }
        });
    }

    /**
     * Uses ApiTransformer rather than RxTransformer. The response goes straight to
     * HotKeywordView.setMarkers, and a failure leaves the view as it was.
     */
    public void getHotKeyword() {
        ApiManager.getApiService().getHotKeyword(mType).compose(ApiTransformer.create()).subscribe(new ApiSubscriber<HotKeywordRep>() {
            @Override public void onSuccess(final HotKeywordRep hotKeywordRep) {
                mHotKeywordView.setMarkers(hotKeywordRep);
            }

            @Override public void onFailed(final Throwable e) {

            }
        });
    }
}
