/*
 * A title bar with a search entry and a message entry. Tapping the search area opens
 * SearchActivity. Tapping the message area opens MsgActivity for a logged-in user, or
 * LoginActivity otherwise. Once inflated, the view asks the server whether there are message tips
 * and shows or hides the msg_tips badge from the reply. Every transition casts the view's context
 * to Activity, so the view must be created with an Activity context.
 */
package com.android.sensu.medical.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sensu.medical.R;
import com.android.sensu.medical.activity.LoginActivity;
import com.android.sensu.medical.activity.MsgActivity;
import com.android.sensu.medical.activity.SearchActivity;
import com.android.sensu.medical.manager.UserManager;
import com.android.sensu.medical.response.MsgTipsStatusRep;
import com.android.sensu.medical.utils.PromptUtils;
import com.android.sensu.medical.utils.client.ApiManager;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TitleSearchView extends LinearLayout implements View.OnClickListener{
    public TitleSearchView(Context context) {
        super(context);
    }

    public TitleSearchView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TitleSearchView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Listeners are attached here rather than in the constructors because the child views
        // exist only once inflation has finished.
        findViewById(R.id.search_layout).setOnClickListener(this);
        findViewById(R.id.msg_layout).setOnClickListener(this);
        // In this class the tips request runs only at inflation, so the badge shows the status at
        // that moment.
        getMsgTipsStatus();
    }

    /**
     * Hiding uses INVISIBLE rather than GONE, so the badge keeps its space and the rest of the bar
     * does not shift.
     */
    public void setMsgTipsShow(boolean isMsgTipsShow) {
        findViewById(R.id.msg_tips).setVisibility(isMsgTipsShow ? VISIBLE : INVISIBLE);
    }

    public void setHint(String hint) {
        ((TextView)findViewById(R.id.hint_text)).setText(hint);
    }

    @Override
    public void onClick(View v) {

        // Each branch starts an activity and then calls overridePendingTransition; the transition
        // must follow startActivity to apply to that launch.
        switch (v.getId()) {
            case R.id.search_layout: {
                //跳转搜索界面
                getContext().startActivity(new Intent(getContext(), SearchActivity.class));
                ((Activity) getContext()).overridePendingTransition(R.anim.in_right, R.anim.anim_no);
            }
            break;
            case R.id.msg_layout: {
                //跳转消息界面
                if (!UserManager.isUserLogin()) {
                    getContext().startActivity(new Intent(getContext(), LoginActivity.class));
                    ((Activity) getContext()).overridePendingTransition(R.anim.in_bottom, R.anim.anim_no);
                    return;
                }

                getContext().startActivity(new Intent(getContext(), MsgActivity.class));
                ((Activity) getContext()).overridePendingTransition(R.anim.in_right, R.anim.anim_no);
            }
            break;
        }
    }

    private void getMsgTipsStatus() {
        // Without a login there is no access token to send, so no request is made and the badge
        // keeps its layout state.
        if (!UserManager.isUserLogin()) {
            return;
        }

        // The request runs on the io scheduler and the result is delivered on the main thread,
        // which is required because onNext touches the view.
        ApiManager.getApiService().v3_msgTipsStatus(UserManager.getHeadAccessToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MsgTipsStatusRep>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On a network or parse failure the raw exception text is toasted and the
                        // badge is left unchanged.
                        PromptUtils.showToast(e.toString());
                    }

                    @Override
                    public void onNext(MsgTipsStatusRep rep) {
                        // Only errCode "0" counts as success; any other code leaves the badge as
                        // it was.
                        if (!rep.errCode.equals("0")) {
                            return;
                        }

                        // A data value of "1" shows the badge; any other value, for example "0",
                        // hides it.
                        setMsgTipsShow(rep.data.equals("1"));
                    }
                });
    }
}
