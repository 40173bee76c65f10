/*
 * Shows the member card screen: a non-scrolling list of card products to buy, the user's remaining
 * consultation count, and buttons for purchase, code redemption, usage history, the service
 * agreement and starting a consultation. Products load once in onCreate and again on pull-down
 * refresh. Member info reloads on every onResume, on refresh and after a successful redemption.
 * Tapping a product requests an order and passes its id and amount to OrderPayActivity. Starting a
 * consultation first asks the server for the service state. That answer either opens a new
 * inquiry, shows a tip dialog, or connects to RongIM and opens the group chat the server names.
 */
package com.android.sensu.medical.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sensu.medical.R;
import com.android.sensu.medical.bar.StatusBarUtil;
import com.android.sensu.medical.image.ImageUtils;
import com.android.sensu.medical.manager.CustomLinearLayoutManager;
import com.android.sensu.medical.manager.InquiryDataManager;
import com.android.sensu.medical.manager.UserManager;
import com.android.sensu.medical.response.BaseRep;
import com.android.sensu.medical.response.BaseResp;
import com.android.sensu.medical.response.VipCardOrderRep;
import com.android.sensu.medical.response.VipInfoRep;
import com.android.sensu.medical.response.VipProductsRep;
import com.android.sensu.medical.response.VipServiceRep;
import com.android.sensu.medical.utils.PromptUtils;
import com.android.sensu.medical.utils.client.ApiManager;
import com.android.sensu.medical.utils.client.ApiSubscriber;
import com.android.sensu.medical.utils.client.ApiSubscriber1;
import com.android.sensu.medical.utils.client.ApiTransformer;
import com.android.sensu.medical.utils.client.ApiTransformer1;
import com.android.sensu.medical.utils.client.RxTransformer;
import com.android.sensu.medical.view.TitleViewWhite;
import com.andview.refreshview.XRefreshView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能：VIP卡页面
 */

public class VipCardActivity extends BaseActivity implements View.OnClickListener {
    private TitleViewWhite mTitleViewWhite;
    private VipCardAdapter mVipCardAdapter;
    /**
     * Latest product list response. It is null until the first vipProduct call succeeds, and the
     * adapter treats null as an empty list. Each later success replaces it whole.
     */
    private VipProductsRep mVipProductsRep;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_card);
        StatusBarUtil.setStatusBarColor(VipCardActivity.this, getResources().getColor(R.color.white));

        mTitleViewWhite = findViewById(R.id.title_view_white);
        mTitleViewWhite.setTitle("会员卡");

        RecyclerView recyclerView = findViewById(R.id.recycler);
        CustomLinearLayoutManager linearLayoutManager = new CustomLinearLayoutManager(this);
        linearLayoutManager.setScrollEnabled(false);
        recyclerView.setLayoutManager(linearLayoutManager);
        mVipCardAdapter = new VipCardAdapter();
        recyclerView.setAdapter(mVipCardAdapter);

        findViewById(R.id.open_card_layout).setOnClickListener(this);
        findViewById(R.id.use_record).setOnClickListener(this);
        findViewById(R.id.user_rule).setOnClickListener(this);
        findViewById(R.id.use).setOnClickListener(this);
        findViewById(R.id.go_use).setOnClickListener(this);
        findViewById(R.id.convert).setOnClickListener(this);
        ((TextView) findViewById(R.id.user_name)).setText(UserManager.getNickName());
        // Name and avatar are read from UserManager only here in onCreate, so later profile
        // changes appear only when the activity is created again.
        ImageUtils.loadImageView(this, UserManager.getAvatar(), (ImageView) findViewById(R.id.head));
        // mXRefreshView is inherited from BaseActivity; on this screen only pull-down refresh is
        // enabled, not load-more.
        mXRefreshView.setPullLoadEnable(false);
        mXRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                super.onRefresh(isPullDown);
                getVipCard();
                getVipInfo();
                // The indicator is stopped after a fixed 1000 ms, whether or not either request
                // has completed by then.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        mXRefreshView.stopRefresh();
                        mXRefreshView.stopLoadMore();
                    }
                }, 1000);
            }
        });

        // Only products are requested here; member info is left to onResume, which always runs
        // after onCreate when the screen is first shown.
        getVipCard();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here brings the counts up to date again when the user returns from the
        // purchase, redemption or consultation screens.
        getVipInfo();
    }

    /**
     * 获取会员卡列表
     */
    private void getVipCard() {
        // On success the whole response replaces mVipProductsRep and the adapter redraws every
        // row. Failures are ignored, so any earlier list stays on screen.
        ApiManager.getApiService().vipProduct().compose(new RxTransformer<VipProductsRep>()).subscribe(new ApiSubscriber<VipProductsRep>() {
            @Override
            public void onSuccess(VipProductsRep vipProductsRep) {
                mVipProductsRep = vipProductsRep;
                mVipCardAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(Throwable e) {

            }
        });
    }

    /**
     * 获取会员信息
     */
    public void getVipInfo() {
        ApiManager.getApiService().vipInfo(UserManager.getHeadAccessToken()).compose(new RxTransformer<VipInfoRep>()).subscribe(new ApiSubscriber<VipInfoRep>() {
            @Override
            public void onSuccess(VipInfoRep vipInfoRep) {
                // An empty or null count string is shown as 0; otherwise the string is inserted as
                // it is, e.g. "3" gives 可咨询3次 and 3次. Both labels read the same count field.
                if (TextUtils.isEmpty(vipInfoRep.data.count)) {
                    ((TextView) findViewById(R.id.consult_count)).setText("可咨询0次");
                } else {
                    ((TextView) findViewById(R.id.consult_count)).setText("可咨询" + vipInfoRep.data.count + "次");
                }
                if (TextUtils.isEmpty(vipInfoRep.data.count)) {
                    ((TextView) findViewById(R.id.vip_count)).setText("0次");
                } else {
                    ((TextView) findViewById(R.id.vip_count)).setText(vipInfoRep.data.count + "次");
                }

            }

            @Override
            public void onFailed(Throwable e) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each navigation case pairs startActivity with overridePendingTransition so the new
        // screen uses the in_right enter animation; only the login screen uses in_bottom.
        switch (v.getId()) {
            case R.id.use_record:
                startActivity(new Intent(this, VipUseRecordActivity.class));
                overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                break;
            case R.id.open_card_layout:
                startActivity(new Intent(this, OpenCardActivity.class));
                overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                break;
            case R.id.user_rule:
                startActivity(new Intent(this, WebViewActivity.class).putExtra("title", "用户服务协议").putExtra("url", "https://api.medical.example/site/agreement?format_=1&type=1"));
                overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                break;
            case R.id.convert:
                showConvertDialog();
                break;
            // Both use buttons share one path. A logged-in user goes to the service check, and
            // anyone else is sent to LoginActivity and has to tap again after logging in.
            case R.id.use:
            case R.id.go_use:
                if (UserManager.isUserLogin()) {
                    getVipService();
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                    overridePendingTransition(R.anim.in_bottom, R.anim.anim_no);
                }

                break;
            default:
                break;
        }
    }

    /**
     * 检查用户是否可以使用会员服务
     */
    private void getVipService() {
        ApiManager.getApiService().vipService(UserManager.getHeadAccessToken()).compose(new RxTransformer<VipServiceRep>()).subscribe(new ApiSubscriber<VipServiceRep>() {
            @Override
            public void onSuccess(final VipServiceRep vipServiceRep) {
                // With status 1 the tips code picks the outcome. "1" with a positive count opens
                // AskDoctorActivity, and "1" with a count of 0 or less shows the no-count dialog.
                // "2" and "3" show tips_msg in a plain dialog, and any other code does nothing.
                if (vipServiceRep.data.status == 1) {
                    if (vipServiceRep.data.tips.equals("1")) {
                        if (vipServiceRep.data.count > 0) {
                            startActivity(new Intent(VipCardActivity.this, AskDoctorActivity.class));
                            overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                        } else {
                            showDialogConsult();
                        }
                    } else if (vipServiceRep.data.tips.equals("2")) {
                        showDialog(vipServiceRep.data.tips_msg);
                    } else if (vipServiceRep.data.tips.equals("3")) {
                        showDialog(vipServiceRep.data.tips_msg);
                    }
                } else {
                    // Any status other than 1 connects to RongIM with the stored token; once
                    // connected it opens the group chat given by group_id and title.
                    RongIM.connect(UserManager.getRongToken(), new RongIMClient.ConnectCallback() {
                        @Override
                        public void onSuccess(String s) {
                            // These shared singleton fields are set before startGroupChat.
                            // VipUseRecordActivity sets mIsChat to false instead and leaves
                            // mEndTime unchanged.
                            InquiryDataManager.getInstance().mIsChat = true;
                            InquiryDataManager.getInstance().mEndTime = vipServiceRep.data.end_time;
                            // The user id returned by the connect callback, the stored nickname
                            // and the avatar URL form the current user's profile, and
                            // setMessageAttachedUserInfo(true) sends that profile along with
                            // outgoing messages.
                            RongIM.getInstance().setCurrentUserInfo(new UserInfo(s, UserManager.getNickName(), Uri.parse(UserManager.getAvatar())));
                            RongIM.getInstance().setMessageAttachedUserInfo(true);
                            RongIM.getInstance().startGroupChat(VipCardActivity.this, vipServiceRep.data.group_id, vipServiceRep.data.title);
                        }

                        @Override
                        public void onTokenIncorrect() {
                            // A rejected token only shows a toast, and connection errors also
                            // show a toast.
                            PromptUtils.showToast("RongToken:error");
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                            PromptUtils.showToast("聊天连接失败，请重试");
                        }
                    });
                }
            }

            @Override
            public void onFailed(Throwable e) {

            }
        });
    }

    /**
     * 兑换
     */
    private void exchange(String code) {
        // The code goes to the server exactly as typed, even when empty. On success the server's
        // errMsg is shown as a toast and member info is reloaded so the new count appears;
        // failures are ignored.
        ApiManager.getApiService().exchange(UserManager.getHeadAccessToken(), code).compose(ApiTransformer.create()).subscribe(new ApiSubscriber<BaseRep>() {
            @Override
            public void onSuccess(BaseRep baseRep) {
                PromptUtils.showToast(baseRep.errMsg);
                getVipInfo();
            }

            @Override
            public void onFailed(Throwable e) {

            }
        });
    }

    /**
     * 展示兑换Dialog
     */
    private void showConvertDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_convert_vip);

        dialog.findViewById(R.id.convert).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read at the moment of the tap, and the dialog closes at once without
                // waiting for the request to finish.
                exchange(((EditText) dialog.findViewById(R.id.cdk_edit)).getText().toString());
                dialog.dismiss();
            }
        });

        dialog.show();

        // Window attributes are changed after show(), centring the dialog and stretching it to the
        // full screen width; the other two dialogs repeat the same sizing.
        WindowManager.LayoutParams params = dialog.getWindow()
                .getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(params);
    }

    /**
     * 获取订单并进行支付
     */
    private void vipPay(String product_id) {
        // devicetype is sent as the integer 2 along with the tapped product's id. On success the
        // returned order id and amount go to OrderPayActivity with order_type "1"; failures are
        // ignored. This request uses the ApiTransformer1 and ApiSubscriber1 pair, whose result
        // wraps the order in BaseResp.
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("product_id", product_id);
        parameters.put("devicetype", 2);
        ApiManager.getApiService().vipOrder(UserManager.getHeadAccessToken(), parameters).compose(ApiTransformer1.create()).subscribe(new ApiSubscriber1<BaseResp<VipCardOrderRep>>() {
            @Override
            public void onSuccess(BaseResp<VipCardOrderRep> vipCardOrderRepBaseResp) {
                startActivity(new Intent(VipCardActivity.this, OrderPayActivity.class).putExtra("order_id", vipCardOrderRepBaseResp.data.id).putExtra("amount_rel", vipCardOrderRepBaseResp.data.amount).putExtra("order_type", "1"));
                overridePendingTransition(R.anim.in_right, R.anim.anim_no);
            }

            @Override
            public void onFailed(Throwable e) {

            }
        });
    }

    /**
     * 弹出提示框
     */
    private void showDialog(String str) {
        // Shows text supplied by the server in tips_msg; its only button closes it.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_tips);
        ((TextView) dialog.findViewById(R.id.tips_msg)).setText(str);
        dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();

        WindowManager.LayoutParams params = dialog.getWindow()
                .getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(params);
    }

    /**
     * 弹出提示无可用次数框
     */
    private void showDialogConsult() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_consult_count);
        dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.go_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();

        WindowManager.LayoutParams params = dialog.getWindow()
                .getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(params);
    }

    /**
     * Renders one row per product in mVipProductsRep.data, in the order the server sent them;
     * tapping a row calls vipPay with that product's id.
     */
    class VipCardAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with a null parent means the root layout params from the item XML are not
            // applied to the row.
            return new ChildViewHolder(LayoutInflater.from(VipCardActivity.this).inflate(R.layout.item_vip_card, null));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ChildViewHolder childViewHolder = (ChildViewHolder) holder;
            final VipProductsRep.VipProductsData vipProductsData = mVipProductsRep.data.get(position);
            // Set on every bind because holders are recycled. The call replaces all paint flags
            // with anti-aliasing plus strike-through, so the market price is drawn crossed out.
            childViewHolder.mMarketPrice.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
            childViewHolder.mName.setText(vipProductsData.name);
            // Prices are inserted as received after a ¥ sign, e.g. market_price 199 and sale_price
            // 99 render as a struck-through ¥199 and ¥99.
            childViewHolder.mMarketPrice.setText("¥" + vipProductsData.market_price);
            childViewHolder.mSalePrice.setText("¥" + vipProductsData.sale_price);

            childViewHolder.mItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    vipPay(vipProductsData.id);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Zero until the first product response arrives, so onBindViewHolder is never asked to
            // read from a null response.
            return mVipProductsRep == null ? 0 : mVipProductsRep.data.size();
        }

        class ChildViewHolder extends RecyclerView.ViewHolder {
            LinearLayout mItem;
            TextView mName;
            TextView mMarketPrice;
            TextView mSalePrice;

            public ChildViewHolder(View itemView) {
                super(itemView);
                mItem = itemView.findViewById(R.id.item);
                mName = itemView.findViewById(R.id.name);
                mMarketPrice = itemView.findViewById(R.id.market_price);
                mSalePrice = itemView.findViewById(R.id.sale_price);
            }
        }
    }
}
