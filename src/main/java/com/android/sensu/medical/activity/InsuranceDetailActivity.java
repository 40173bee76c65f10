/*
 * Shows one insurance product fetched by the "id" extra and collects the insured person's name, ID
 * card number, birth date and a chosen price tier before opening the order confirmation screen.
 * onCreate binds the views, wires the listeners and starts the detail request. Its response fills
 * the photo, tag lines, web description and tier list, and is stored so the clause, claim,
 * hint-link and chat actions can read it. Those actions return early until it arrives, except the
 * platform agreement link. Scrolling fades the back button and bar view in as the header picture
 * scrolls away, and onDestroy cancels the pending request.
 */
package com.android.sensu.medical.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.udesk.UdeskSDKManager;
import cn.udesk.model.ProductMessage;

import com.android.sensu.medical.R;
import com.android.sensu.medical.image.ImageUtils;
import com.android.sensu.medical.manager.UserManager;
import com.android.sensu.medical.response.InitUdeskRep;
import com.android.sensu.medical.response.InsuranceDetailRep;
import com.android.sensu.medical.utils.InputMethodUtils;
import com.android.sensu.medical.utils.PromptUtils;
import com.android.sensu.medical.utils.ViewUtils;
import com.android.sensu.medical.utils.client.ApiManager;
import com.android.sensu.medical.utils.client.ApiSubscriber;
import com.android.sensu.medical.utils.client.RxTransformer;
import com.android.sensu.medical.view.pop.DateTimeChoosePop;
import com.android.sensu.medical.widget.CustomScrollView;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class InsuranceDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Product id taken from the launching intent and sent with the detail request.
     */
    private String mId;
    private CustomScrollView mScrollView;
    private FrameLayout mBackView, mTitlePicLayout;
    private LinearLayout mTitleLayout, mCostLayout;
    private WebView mWebView;
    private InsuranceDetailRep mInsuranceDetailRep;
    /**
     * One inflated row per price tier, in list order, so resetViews can clear every selection
     * mark.
     */
    private View[] mViews;
    /**
     * Currently chosen tier. The first tier is set when the list loads and a tapped tier replaces
     * it. It stays null until a non-empty list loads, which keeps the buy button from proceeding.
     */
    private InsuranceDetailRep.CostList mCost;
    private TextView mHint;
    private DateTimeChoosePop mDateTimeChoosePop;
    /**
     * Default date for the birth picker, starting at today. The month is zero-based like
     * Calendar.MONTH, so a picked "MM" is stored minus one.
     */
    int mDYear = Calendar.getInstance().get(Calendar.YEAR);
    int mDMouth = Calendar.getInstance().get(Calendar.MONTH);
    int mDDay = Calendar.getInstance().get(Calendar.DATE);
    /**
     * Birth date string exactly as the picker returned it. While it is null the buy button refuses
     * to continue.
     */
    private String mBirthDay;
    /**
     * Kept so onDestroy can unsubscribe a request that is still running.
     */
    private Subscription mDetailSubscription;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setColor(false);
        setContentView(R.layout.activity_insurance_detail);
        mId = getIntent().getStringExtra("id");
        // From API 19 the bar_view placeholder is given the height reported by
        // ViewUtils.getBarHeight.
        if (Build.VERSION.SDK_INT >= 19){
            findViewById(R.id.bar_view).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.getBarHeight(this)));
        }
        mScrollView = (CustomScrollView) findViewById(R.id.scroll_view);
        mBackView = (FrameLayout) findViewById(R.id.back_view);
        mTitleLayout = (LinearLayout) findViewById(R.id.title_layout);
        mTitlePicLayout = (FrameLayout) findViewById(R.id.title_pic_layout);
        mWebView = (WebView) findViewById(R.id.web_view);
        mCostLayout = (LinearLayout) findViewById(R.id.cost_layout);
        mHint = (TextView) findViewById(R.id.hint);
        // Measuring both header views with UNSPECIFIED specs yields measured heights before
        // layout, which the scroll listener needs for its fade distance.
        int w = View.MeasureSpec.makeMeasureSpec(0 ,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0 ,
                View.MeasureSpec.UNSPECIFIED);
        mTitlePicLayout.measure(w, h);
        mTitleLayout.measure(w, h);
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        mScrollView.setOnScrollListener(new CustomScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChanged(CustomScrollView scrollView, int i, int scrollY, int i2, int i3) {
                float alpha = 0;
                if (scrollY == 0){
                    alpha = 0;
                }else{
                    // Alpha is scrollY divided by (picture height minus title bar height), then
                    // capped at 1. For example, with 600 and 150 a scroll of 225 gives 0.5, and
                    // 450 or more gives 1.
                    alpha = (float)scrollY / (mTitlePicLayout.getMeasuredHeight() - mTitleLayout.getMeasuredHeight());
                }
                if (alpha > 1){
                    alpha = 1;
                }
                mBackView.setAlpha(alpha);
                findViewById(R.id.bar_view).setAlpha(alpha);
            }
        });
        mHint.setSelected(true);
        // The three bracketed titles become links in the theme colour. LinkMovementMethod on the
        // next line is what lets the ClickableSpans receive taps.
        mHint.setText(changeTextColor(getResources().getColor(R.color.color_1081ce),"本人承诺投保信息真实性，理解并同意《投保须知》《保险条款》《平台服务协议》的全部内容", "《投保须知》","《保险条款》","《平台服务协议》"));
        mHint.setMovementMethod(LinkMovementMethod.getInstance());
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.insurance_clause_layout).setOnClickListener(this);
        findViewById(R.id.birth_layout).setOnClickListener(this);
        findViewById(R.id.buy_now).setOnClickListener(this);
        findViewById(R.id.damage_layout).setOnClickListener(this);
        findViewById(R.id.kefu).setOnClickListener(this);
        insuranceDetail();
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops the response callback from touching the views of a destroyed
        // activity.
        if (mDetailSubscription != null && !mDetailSubscription.isUnsubscribed()){
            mDetailSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    /**
     * Runs the request on the io scheduler and delivers the result on the main thread. A non-"0"
     * errCode shows the server message and leaves mInsuranceDetailRep null, so the actions that
     * depend on it do nothing.
     */
    private void insuranceDetail(){
        mDetailSubscription = ApiManager.getApiService().v2_InsuranceDetail(mId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<InsuranceDetailRep>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(InsuranceDetailRep insuranceDetailRep) {
                if(!insuranceDetailRep.errCode.equals("0")){
                    PromptUtils.showToast(insuranceDetailRep.errMsg);
                    return;
                }
                mInsuranceDetailRep = insuranceDetailRep;
                ImageUtils.loadImageView(InsuranceDetailActivity.this, insuranceDetailRep.data.photo, (ImageView) findViewById(R.id.photo));
                ((TextView)findViewById(R.id.tag)).setText(insuranceDetailRep.data.tag.replace(",", "\n"));
                mWebView.loadUrl(insuranceDetailRep.data.desc);
                setCostList(insuranceDetailRep.data.cost_list);
                // Shows the first tier's price as the current cost. It is skipped when the list is
                // empty.
                if (mCost != null){
                    ((TextView)findViewById(R.id.cost)).setText("¥"+mCost.cost);
                }
            }
        });
    }

    /**
     * Rebuilds the tier list by clearing the old rows, inflating one row per entry and
     * preselecting the first entry as mCost. Tapping a row makes its tier current, clears every
     * mark through resetViews, marks that row and refreshes the shown price. An empty list leaves
     * mCost unchanged.
     */
    private void setCostList(List<InsuranceDetailRep.CostList> list){
        mCostLayout.removeAllViews();
        mViews = new View[list.size()];
        for (int i = 0; i < list.size(); i++) {
            // Both locals are final because the row's click listener captures them.
            final View view = LayoutInflater.from(this).inflate(R.layout.insurance_cost_item, null);
            final InsuranceDetailRep.CostList cost = list.get(i);
            ((TextView)view.findViewById(R.id.price)).setText("¥"+cost.cost);
            ((TextView)view.findViewById(R.id.desc)).setText(cost.desc);
            if (i == 0){
                mCost = cost;
                view.findViewById(R.id.select).setSelected(true);
            }
            view.findViewById(R.id.item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCost = cost;
                    resetViews();
                    view.findViewById(R.id.select).setSelected(true);
                    ((TextView)findViewById(R.id.cost)).setText("¥"+mCost.cost);
                }
            });
            mViews[i] = view;
            mCostLayout.addView(view);
        }
    }

    private void resetViews(){
        for (View view : mViews){
            view.findViewById(R.id.select).setSelected(false);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.kefu:
                initUdesk();
                break;
            case R.id.back:
                finish();
                break;
            case R.id.buy_now:
                // The name, ID card, birth date and tier are all required first. A user who is not
                // logged in gets the login screen sliding up and must tap again afterwards. Only
                // then is the order screen opened with the product data, tier, entered fields and
                // birth string.
                if (TextUtils.isEmpty(((EditText)findViewById(R.id.insured_name_edit)).getText().toString()) || TextUtils.isEmpty(((EditText)findViewById(R.id.card_id_edit)).getText().toString()) || mBirthDay == null || mCost == null){
                    PromptUtils.showToast("请完善信息");
                    return;
                }
                if (!UserManager.isUserLogin()){
                    startActivity(new Intent(this, LoginActivity.class));
                    overridePendingTransition(R.anim.in_bottom, R.anim.anim_no);
                    return;
                }
                startActivity(new Intent(this, SureInsuranceOrderActivity.class).putExtra("insurance", mInsuranceDetailRep.data).putExtra("cost", mCost)
                .putExtra("insured_name", ((EditText)findViewById(R.id.insured_name_edit)).getText().toString()).putExtra("insured_id_card", ((EditText)findViewById(R.id.card_id_edit)).getText().toString())
                        .putExtra("birth", mBirthDay));
                overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                break;
            case R.id.birth_layout:
                InputMethodUtils.hideSoftInput(this);
                // Years range from 1900 to the current year. The result is cut at fixed positions,
                // so "1990-05-17" gives year 1990, month 4 and day 17.
                mDateTimeChoosePop = new DateTimeChoosePop(this, 1900, Calendar.getInstance().get(Calendar.YEAR), new DateTimeChoosePop.OnDateTimeListener() {
                    @Override
                    public void onDateTimeChoose(String result) {
                        mDYear = Integer.parseInt(result.substring(0,4));
                        mDMouth = Integer.parseInt(result.substring(5,7)) - 1;
                        mDDay = Integer.parseInt(result.substring(8,10));
                        mBirthDay = result;
                        ((TextView)findViewById(R.id.birth_text)).setText(result);
                        mDateTimeChoosePop.dismiss();
                    }
                });
                // Reopening the picker starts it at the last chosen date.
                mDateTimeChoosePop.setDefaultDate(mDYear, mDMouth, mDDay);
                mDateTimeChoosePop.showAtLocation(getWindow().getDecorView(), 0, 0, 0);
                break;
            case R.id.insurance_clause_layout:
                // The clause and claim rows both need the loaded detail. Each passes its id as the
                // "clause" extra along with a fixed title.
                if (mInsuranceDetailRep == null){
                    return;
                }
                startActivity(new Intent(this, InsuranceClauseActivity.class).putExtra("clause", mInsuranceDetailRep.data.clause_id).putExtra("title", "保险条款"));
                overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                break;
            case R.id.damage_layout:
                if (mInsuranceDetailRep == null){
                    return;
                }
                startActivity(new Intent(this, InsuranceClauseActivity.class).putExtra("clause", mInsuranceDetailRep.data.claim_id).putExtra("title", "理赔流程"));
                overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                break;
        }
    }

    /**
     * Builds the product card for the chat: the photo, the name, and the description address used
     * as its link. Callers must have checked that the detail is loaded.
     */
    private ProductMessage createProduct(){
        ProductMessage productMessage = new ProductMessage();
        productMessage.setImgUrl(mInsuranceDetailRep.data.photo);
        productMessage.setName(mInsuranceDetailRep.data.name);
        productMessage.setUrl(mInsuranceDetailRep.data.desc);
        return productMessage;
    }

    /**
     * Posts the user's access token with empty params to get chat credentials. On success it
     * initialises the chat SDK with uuid, sign and timestamp, sets the customer id and name, and
     * attaches the product card. It then enters the chat for the product's euid. Failures are not
     * reported to the user.
     */
    private void initUdesk(){
        if (mInsuranceDetailRep == null){
            return;
        }
        Map<String, Object> params = new HashMap<>();
        ApiManager.getApiService().initUdesk(UserManager.getHeadAccessToken(), params).compose(new RxTransformer<>()).subscribe(new ApiSubscriber<InitUdeskRep>() {
            @Override
            public void onSuccess(InitUdeskRep initUdeskRep) {
                UdeskSDKManager.getInstance().init(InsuranceDetailActivity.this, initUdeskRep.data.uuid, initUdeskRep.data.sign, initUdeskRep.data.timestamp);
                UdeskSDKManager.getInstance().setCustomerInfo(UserManager.getUserId(), UserManager.getUserName());
                UdeskSDKManager.getInstance().setProductMessage(createProduct());
                UdeskSDKManager.getInstance().entryChat(InsuranceDetailActivity.this, mInsuranceDetailRep.data.euid);
            }

            @Override
            public void onFailed(Throwable e) {

            }
        });
    }

    /**
     * Finds the first occurrence of each of the three titles; any title that is absent (-1) stays
     * plain text. The first two links open the web view with notice_id or clause_id as "url" and
     * do nothing before the detail loads. The third opens a fixed agreement address and needs no
     * detail. Resetting the highlight colour to transparent keeps a tapped link from showing a
     * tinted background.
     */
    public CharSequence changeTextColor(final int color, String text, final String path, final String clause, final String agreement) {
        SpannableString spannableString = new SpannableString(text);
        int start = text.indexOf(path);
        int end = text.indexOf(clause);
        int e = text.indexOf(agreement);
        mHint.setHighlightColor(getResources().getColor(android.R.color.transparent));
        View.OnClickListener listener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mHint.setHighlightColor(getResources().getColor(android.R.color.transparent));
                if (mInsuranceDetailRep == null){
                    return;
                }
                startActivity(new Intent(InsuranceDetailActivity.this, WebViewActivity.class).putExtra("url", mInsuranceDetailRep.data.notice_id).putExtra("title","投保须知"));
                overridePendingTransition(R.anim.in_right, R.anim.anim_no);
            }
        };
        View.OnClickListener clauseListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mHint.setHighlightColor(getResources().getColor(android.R.color.transparent));
                if (mInsuranceDetailRep == null){
                    return;
                }
                startActivity(new Intent(InsuranceDetailActivity.this, WebViewActivity.class).putExtra("url", mInsuranceDetailRep.data.clause_id).putExtra("title", "保险条款"));
                overridePendingTransition(R.anim.in_right, R.anim.anim_no);
            }
        };
        View.OnClickListener la = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mHint.setHighlightColor(getResources().getColor(android.R.color.transparent));
                startActivity(new Intent(InsuranceDetailActivity.this, WebViewActivity.class).putExtra("url", "https://api.service.example/site/agreement?format_=1&type=3").putExtra("title", "平台服务协议"));
                overridePendingTransition(R.anim.in_right, R.anim.anim_no);
            }
        };
        if (start != -1) {
            spannableString.setSpan(new Clickable(color,listener), start, start+path.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (end != -1) {
            spannableString.setSpan(new Clickable(color,clauseListener), end, end+clause.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (e != -1) {
            spannableString.setSpan(new Clickable(color,la), e, e+agreement.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * A span that draws its text in the given colour with no underline. Its onClick(View) serves
     * both ClickableSpan and OnClickListener and forwards to the wrapped listener.
     */
    class Clickable extends ClickableSpan implements View.OnClickListener
    {
        private final View.OnClickListener mListener;
        private int color;
        public Clickable(int color,View.OnClickListener l)
        {
            this.mListener = l;
            this.color = color;
        }
        @Override
        public void onClick(View v)
        {
            mListener.onClick(v);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(color);
            ds.setUnderlineText(false); //去除超链接的下划线
        }

    }

}
