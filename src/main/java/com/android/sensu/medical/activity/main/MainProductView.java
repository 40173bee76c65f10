/*
 * Builds the product tab: two drop-down filters, country/city and exam type, above a PEView list,
 * plus message and search entries. Each filter is a PopupTwoMenu that opens only after refresh()
 * has loaded its data from the server. Picking a main item and an optional sub item writes the
 * label, then reloads the list with both menus' sub ids. While one drop-down is open, a touch on
 * the other filter's button opens that drop-down 100 ms later, so the user can switch between
 * filters directly. onFinishInflate does not call refresh(); the owner calls it to load data.
 */
package com.android.sensu.medical.activity.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.sensu.medical.R;
import com.android.sensu.medical.activity.LoginActivity;
import com.android.sensu.medical.activity.MsgActivity;
import com.android.sensu.medical.activity.SearchActivity;
import com.android.sensu.medical.base.IRefreshView;
import com.android.sensu.medical.manager.UserManager;
import com.android.sensu.medical.response.MainAndSubRep;
import com.android.sensu.medical.utils.VUiKit;
import com.android.sensu.medical.utils.client.ApiManager;
import com.android.sensu.medical.utils.client.ApiServiceV3;
import com.android.sensu.medical.utils.client.ApiSubscriber;
import com.android.sensu.medical.utils.client.RxTransformer;
import com.android.sensu.medical.view.PEView;
import com.android.sensu.medical.view.pop.PopupTwoMenu;

public class MainProductView extends LinearLayout implements View.OnClickListener, IRefreshView {

    /**
     * Popup for the exam-type filter. It is created after the country popup's touch interceptor,
     * which only reads this field at touch time, after inflation has finished.
     */
    private PopupTwoMenu<MainAndSubRep.Item> mPEPop;
    private LinearLayout mPeType;
    private PopupTwoMenu<MainAndSubRep.Item> mCountryPop;
    private LinearLayout mCounty;
    private PEView mPE;
    private ImageView mIvCountyMark;
    private ImageView mIvPEMark;

    public MainProductView(Context context) {
        super(context);
    }

    public MainProductView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MainProductView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViewById(R.id.msg_layout).setOnClickListener(this);
        findViewById(R.id.search_layout).setOnClickListener(this);
        findViewById(R.id.country_layout).setOnClickListener(this);
        findViewById(R.id.pe_type).setOnClickListener(this);
        mPeType = (LinearLayout) findViewById(R.id.pe_type);
        mCounty = (LinearLayout) findViewById(R.id.country_layout);
        mIvCountyMark = (ImageView) findViewById(R.id.iv_county_mark);
        mIvPEMark = (ImageView) findViewById(R.id.iv_pe_mark);
        mPE = (PEView) findViewById(R.id.v_pe);
        //国家城市
        mCountryPop = new PopupTwoMenu<>(getContext(), new PopupTwoMenu.OnPopupTwoMenuSelectListener<MainAndSubRep.Item>() {
            @Override
            public void onSelect(MainAndSubRep.Item mainType, MainAndSubRep.Item subType) {
                if (subType == null)
                    ((TextView) findViewById(R.id.country_name)).setText(mainType.getName());
                else
                    ((TextView) findViewById(R.id.country_name)).setText(mainType.getName() + "/" + subType.getName());
                ((TextView) findViewById(R.id.country_name)).setTextColor(getContext().getResources().getColor(R.color.color_1081ce));
                // Whichever filter changed, the reload always sends the current sub ids of both
                // menus.
                showPEData();
            }
        });

        //关闭
        mCountryPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // On close, the arrow and label colour go back to their idle state, including the
                // colour set by onSelect above.
                mIvCountyMark.setImageResource(R.drawable.popup_down);
                ((TextView) findViewById(R.id.country_name)).setTextColor(getContext().getResources().getColor(R.color.black_666666));
            }
        });


        // Checks whether a touch made while the country popup is open falls on the exam-type
        // button. Raw screen coordinates are compared with the button's rectangle on screen; for
        // example, a button at (200,300) that is 150x80 gives the rectangle (200,300)-(350,380),
        // and a touch at (250,340) is inside it.
        mCountryPop.setTouchInterceptor(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int x = (int) event.getRawX();
                final int y = (int) event.getRawY();
                int []i={0,0};
                mPeType.getLocationOnScreen(i);
                Rect rect=new Rect(i[0], i[1], i[0]+mPeType.getWidth(), i[1]+mPeType.getHeight());
                if (rect.contains(x, y)) {
                    // The 100 ms delay lets the touch end and the current popup close before the
                    // other one opens at the same anchor.
                    VUiKit.postDelayed(100, new Runnable() {
                        @Override
                        public void run() {
                            mIvPEMark.setImageResource(R.drawable.popup_down_selected);
                            mPEPop.showAsDropDown(findViewById(R.id.selection_layout), 0, 0, 0);
                        }
                    });
                }
                // Returning false does not consume the touch, so the popup handles it as usual.
                return false;
            }
        });

        //体检
        mPEPop = new PopupTwoMenu<>(getContext(), new PopupTwoMenu.OnPopupTwoMenuSelectListener<MainAndSubRep.Item>() {
            @Override
            public void onSelect(MainAndSubRep.Item mainType, MainAndSubRep.Item subType) {
                if (subType == null)
                    ((TextView) findViewById(R.id.tv_pe_type)).setText(mainType.getName());
                else
                    ((TextView) findViewById(R.id.tv_pe_type)).setText(mainType.getName() + "/" + subType.getName());
                ((TextView) findViewById(R.id.tv_pe_type)).setTextColor(getContext().getResources().getColor(R.color.color_1081ce));
                showPEData();
            }
        });

        //关闭
        mPEPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mIvPEMark.setImageResource(R.drawable.popup_down);
                ((TextView) findViewById(R.id.tv_pe_type)).setTextColor(getContext().getResources().getColor(R.color.black_666666));
            }
        });


        // Mirror of the country interceptor: a touch on the country button while this popup is
        // open opens the country popup.
        mPEPop.setTouchInterceptor(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int x = (int) event.getRawX();
                final int y = (int) event.getRawY();
                int []i={0,0};
                mCounty.getLocationOnScreen(i);
                Rect rect=new Rect(i[0], i[1], i[0]+mCounty.getWidth(), i[1]+mCounty.getHeight());
                if (rect.contains(x, y)) {
                    VUiKit.postDelayed(100, new Runnable() {
                        @Override
                        public void run() {
                            mIvCountyMark.setImageResource(R.drawable.popup_down_selected);
                            mCountryPop.showAsDropDown(findViewById(R.id.selection_layout), 0, 0, 0);
                        }
                    });
                }
                return false;
            }
        });
    }



    private void showPEData() {
        // Passes the exam-type sub id first and the country sub id second; PEView.reloadData takes
        // them in that order.
        mPE.reloadData(mPEPop.getSubId(), mCountryPop.getSubId());
    }

    /**
     * The count 0 hides the badge and keeps its space in the layout; any other count is written
     * into it as digits.
     */
    public void setMsgStatus(int type) {
        findViewById(R.id.msg_tips).setVisibility(type != 0 ? VISIBLE : INVISIBLE);
        ((TextView) findViewById(R.id.msg_tips)).setText(String.valueOf(type));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The click is ignored until getPEType has filled the menu; a failed load keeps the
            // button inactive.
            case R.id.pe_type://体检
                if (!mPEPop.haveData())
                    return;
                mIvPEMark.setImageResource(R.drawable.popup_down_selected);
                ((TextView) findViewById(R.id.tv_pe_type)).setTextColor(getContext().getResources().getColor(R.color.agora_blue));
                // Both filters drop down from the shared selection_layout row rather than from
                // their own buttons.
                mPEPop.showAsDropDown(findViewById(R.id.selection_layout), 0, 0, 0);
                break;
            case R.id.country_layout://国家/城市
                if (!mCountryPop.haveData())
                    return;
                mIvCountyMark.setImageResource(R.drawable.popup_down_selected);
                ((TextView) findViewById(R.id.country_name)).setTextColor(getContext().getResources().getColor(R.color.agora_blue));
                mCountryPop.showAsDropDown(findViewById(R.id.selection_layout), 0, 0, 0);
                break;
            case R.id.msg_layout://消息

                // Without a logged-in user the message entry opens LoginActivity from the bottom
                // instead.
                if (UserManager.isUserLogin()) {
                    getContext().startActivity(new Intent(getContext(), MsgActivity.class));
                    ((Activity)getContext()).overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                } else {
                    getContext().startActivity(new Intent(getContext(),
                            LoginActivity.class));
                    ((Activity)getContext()).overridePendingTransition(R.anim.in_bottom,
                            R.anim.anim_no);
                }

                break;
            case R.id.search_layout:
                // The search screen is opened with type "3".
                getContext().startActivity(new Intent(getContext(), SearchActivity.class).putExtra("type", "3"));
                ((Activity)getContext()).overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                break;

        }
    }


    private void getDoctorNational() {
        // Loads the country/city tree into its popup. On failure nothing is set, so the country
        // button stays inactive until a later refresh succeeds.
        ApiManager.create(ApiServiceV3.class).getCountyAndCity()
                .compose(new RxTransformer<>()).subscribe(new ApiSubscriber<MainAndSubRep>() {
            @Override
            public void onSuccess(MainAndSubRep rep) {
                mCountryPop.setData(rep.data);
            }

            @Override
            public void onFailed(Throwable e) {

            }
        });

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    private void getPEType() {
        // Loads the exam-type tree into mPEPop; it has the same failure behaviour as the country
        // request.
        ApiManager.create(ApiServiceV3.class).getPEType().compose(new RxTransformer<>()).subscribe(new ApiSubscriber<MainAndSubRep>() {
            @Override
            public void onSuccess(MainAndSubRep rep) {
                mPEPop.setData(rep.data);
            }

            @Override
            public void onFailed(Throwable e) {

            }
        });
    }


    @Override
    public void refresh() {
        // The two menu requests run alongside mPE.initData(), so the list loads its first data
        // without waiting for either filter.
        getDoctorNational();
        getPEType();
        mPE.initData();
    }
}
