/*
 * Runs a paged message thread for one order with a doctor: it loads saved messages ten per page,
 * lets the user send text or a photo, and appends each sent message locally once the server
 * accepts it. getReservationRecord loads page mPageNum. On success it either replaces the thread
 * (page 1) or prepends the page, then increments mPageNum, so each pull-to-refresh fetches the
 * next page. Photos are chosen through PhotoSelectPop and the take-photo callbacks, then uploaded
 * with ApiImp, and the returned URL is sent as a type "2" message; typed text is sent as type "1".
 * Orders opened with type "history" hide the input bar, so nothing can be sent.
 */
package com.android.sensu.medical.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sensu.medical.R;
import com.android.sensu.medical.adapter.DiseaseConsultAdapter;
import com.android.sensu.medical.manager.UserManager;
import com.android.sensu.medical.response.BaseRep;
import com.android.sensu.medical.response.FileUploadRep;
import com.android.sensu.medical.response.ReservationRecordRep;
import com.android.sensu.medical.utils.CustomHelper;
import com.android.sensu.medical.utils.client.ApiImp;
import com.android.sensu.medical.utils.client.ApiManager;
import com.android.sensu.medical.utils.client.ApiSubscriber;
import com.android.sensu.medical.utils.client.OnFileUploadListener;
import com.android.sensu.medical.utils.client.RxTransformer;
import com.android.sensu.medical.view.pop.PhotoSelectPop;
import com.jph.takephoto.model.TResult;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DiseaseConsultActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView mRecyclerView;

    private DiseaseConsultAdapter mDiseaseConsultAdapter;

    /**
     * Order id from the intent; every load and send request carries it.
     */
    private String mOrderId;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Next page to request, starting at 1. It is incremented only after a successful load, so a
     * failed load retries the same page.
     */
    private int mPageNum = 1;

    /**
     * Messages shown so far, handed to the adapter; loads and sends both change its item list in
     * place.
     */
    private ReservationRecordRep mReservationRecordRep;

    private String mType;

    private EditText mMsgEdit;

    /**
     * Inflated from common_layout and never added to the window. CustomHelper is built from it and
     * given its btnPickByTake or btnPickBySelect button.
     */
    private View mContentView;

    private ImageView mPicImg;

    private PhotoSelectPop mPhotoSelectPop;

    private TextView mSend;

    /**
     * Whether a load scrolls to the last message. It is true for the first load, set false by the
     * first pull-to-refresh and never set back.
     */
    private boolean mIsLocation = true;

    private String mDoctorName;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disease_consult);
        mDoctorName = getIntent().getStringExtra("doctor_name");
        if (mTitleView != null) {
            mTitleView.setTitle(mDoctorName);
        }
        mContentView = LayoutInflater.from(this).inflate(R.layout.common_layout, null);
        mOrderId = getIntent().getStringExtra("order_id");
        mType = getIntent().getStringExtra("type");
        // The null check means a missing type extra keeps the input bar.
        if (mType != null && mType.equals("history")) {
            findViewById(R.id.input_layout).setVisibility(View.GONE);
        }
        mMsgEdit = findViewById(R.id.msg_edit);
        mPicImg = findViewById(R.id.pic);
        mSend = findViewById(R.id.send);
        mSwipeRefreshLayout = findViewById(R.id.swipe_refresh);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mIsLocation = false;
                getReservationRecord();
            }
        });
        // The watcher below fires only on changes, so the starting state is set here: empty text
        // shows the picture button, any text shows send.
        if (TextUtils.isEmpty(mMsgEdit.getText().toString())) {
            mPicImg.setVisibility(View.VISIBLE);
            mSend.setVisibility(View.GONE);
        } else {
            mPicImg.setVisibility(View.GONE);
            mSend.setVisibility(View.VISIBLE);
        }
        mMsgEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s.toString())) {
                    mPicImg.setVisibility(View.VISIBLE);
                    mSend.setVisibility(View.GONE);
                } else {
                    mPicImg.setVisibility(View.GONE);
                    mSend.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mRecyclerView = findViewById(R.id.recycler);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mDiseaseConsultAdapter = new DiseaseConsultAdapter(this));
        findViewById(R.id.send).setOnClickListener(this);
        findViewById(R.id.pic).setOnClickListener(this);
        getReservationRecord();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pic:
                mPhotoSelectPop = new PhotoSelectPop(this, new PhotoSelectPop.OnPhotoClickListener() {
                    @Override
                    public void onTakePhotoListener() {
                        mPhotoSelectPop.dismiss();
                        // Taking a photo and picking one differ only in which button of
                        // mContentView is handed to CustomHelper.onClick along with
                        // getTakePhoto().
                        CustomHelper customHelper = CustomHelper.of(mContentView, "480", "480", false);
                        customHelper.onClick(mContentView.findViewById(R.id.btnPickByTake), getTakePhoto());
                    }

                    @Override
                    public void onPrePictureListener() {
                        mPhotoSelectPop.dismiss();
                        CustomHelper customHelper = CustomHelper.of(mContentView, "480", "480", false);
                        customHelper.onClick(mContentView.findViewById(R.id.btnPickBySelect), getTakePhoto());
                    }
                });
                // Shown over the window's decor view at offset 0, 0.
                mPhotoSelectPop.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
                break;
            case R.id.send:
                // Sends the text as typed; the send button is visible only while the field is
                // non-empty.
                addReservationRecord("1", mMsgEdit.getText().toString());
                break;
        }
    }

    @Override
    public void takeCancel(){
        super.takeCancel();
    }

    @Override
    public void takeFail(TResult result, String msg){
        super.takeFail(result, msg);
    }

    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        // Uses the compressed image path from the result; the URL returned by the upload becomes
        // the body of a type "2" message.
        final String imgPath = result.getImage().getCompressPath();
        ApiImp.getInstance().uploadFile(imgPath, "", new OnFileUploadListener() {
            @Override
            public void onFileUpload(FileUploadRep rep) {
                addReservationRecord("2", rep.data.url);
            }
        });

    }

    private void getReservationRecord() {
        Map<String, Object> map = new HashMap<>();
        map.put("order_id", mOrderId);
        // The page size of 10 together with mPageNum selects which slice of the thread the server
        // returns.
        map.put("count", 10);
        map.put("page", mPageNum);
        ApiManager.getApiService().v2_reservationRecord(UserManager.getHeadAccessToken(), map).compose(new RxTransformer<ReservationRecordRep>()).subscribe(new ApiSubscriber<ReservationRecordRep>() {
            @Override
            public void onSuccess(ReservationRecordRep rep) {
                mSwipeRefreshLayout.setRefreshing(false);
                // Each page's items are reversed before use, so a page arriving as [c, b, a] is
                // added as [a, b, c].
                Collections.reverse(rep.data.items);
                // older pages are prepended above the messages already shown
                if (mPageNum == 1) {
                    mReservationRecordRep = rep;
                } else {
                    mReservationRecordRep.data.items.addAll(0, rep.data.items);
                }
                mDiseaseConsultAdapter.setReservationRecordRep(mReservationRecordRep);
                // Scrolls to the last item only while mIsLocation holds and there are at least two
                // items.
                if (mIsLocation && mDiseaseConsultAdapter.getItemCount() > 1) {
                    mRecyclerView.smoothScrollToPosition(mDiseaseConsultAdapter.getItemCount() - 1);
                }
                // Runs only after a page has been applied, so the next refresh asks for page 2,
                // then 3, and so on.
                mPageNum++;
            }

            @Override
            public void onFailed(Throwable e) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * type is "1" for text or "2" for an image URL; it decides both the request's msgType and the
     * local item's msg_type.
     */
    private void addReservationRecord(final String type, final String msg) {
        Map<String, Object> map = new HashMap<>();
        map.put("order_id", mOrderId);
        map.put("msgType", type);
        map.put("msgText", msg);
        ApiManager.getApiService().v2_reservationAddRecord(UserManager.getHeadAccessToken(), map).compose(new RxTransformer<BaseRep>()).subscribe(new ApiSubscriber<BaseRep>() {
            @Override
            public void onSuccess(BaseRep rep) {
                // Only a text send clears the field, which through the watcher swaps the send
                // button back to the picture button.
                if (type.equals("1")) {
                    mMsgEdit.setText("");
                }
                ReservationRecordRep.ReservationRecordItem item = new ReservationRecordRep.ReservationRecordItem();
                item.msg_type = type;
                item.msg = msg;
                // The local copy uses msg_sender "1" and the current time in whole seconds.
                // Example: 12345678 ms becomes "12345".
                item.msg_sender = "1";
                item.created_at = String.valueOf(System.currentTimeMillis() / 1000);
                // mReservationRecordRep is assigned only by a successful first-page load. Until
                // then the first page is fetched instead, which includes the new message.
                if (mReservationRecordRep == null) {
                    getReservationRecord();
                    return;
                }
                // Adding at index size() appends at the end, then the whole list is redrawn and
                // scrolled to that last item.
                mReservationRecordRep.data.items.add(mReservationRecordRep.data.items.size(), item);
                mDiseaseConsultAdapter.notifyDataSetChanged();
                if (mDiseaseConsultAdapter.getItemCount() > 1) {
                    mRecyclerView.smoothScrollToPosition(mDiseaseConsultAdapter.getItemCount() - 1);
                }
            }

            @Override
            public void onFailed(Throwable e) {

            }
        });
    }

}
