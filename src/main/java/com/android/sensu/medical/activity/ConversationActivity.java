/*
 * Hosts a RongIM group conversation whose group id and title come from the query parameters of the
 * launching URI. When InquiryDataManager marks a chat as active, a countdown to its end time runs,
 * and an end-of-consultation dialog appears when the countdown expires or when WatchedImp delivers
 * CHAT_FINISH while the screen is in front. In that dialog, the ok button ends the chat on the
 * server and goes to evaluation. The go_buy button ends the chat and calls getVipService, which
 * picks the next step from the VIP status, up to reconnecting RongIM and opening a new group chat.
 * TakePhoto is wired in through its permission proxy so that chosen images are sent as group image
 * messages. onCreate registers the watcher, and onDestroy removes it, cancels the timer and
 * disconnects RongIM unless a reconnect was started here.
 */
package com.android.sensu.medical.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.sensu.medical.R;
import com.android.sensu.medical.control.IssueKey;
import com.android.sensu.medical.control.WatchedImp;
import com.android.sensu.medical.control.Watcher;
import com.android.sensu.medical.manager.ActivityManager;
import com.android.sensu.medical.manager.InquiryDataManager;
import com.android.sensu.medical.manager.UserManager;
import com.android.sensu.medical.response.BaseRep;
import com.android.sensu.medical.response.VipServiceRep;
import com.android.sensu.medical.utils.PromptUtils;
import com.android.sensu.medical.utils.client.ApiManager;
import com.android.sensu.medical.utils.client.ApiSubscriber;
import com.android.sensu.medical.utils.client.ApiTransformer;
import com.android.sensu.medical.view.TitleView;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoImpl;
import com.jph.takephoto.model.InvokeParam;
import com.jph.takephoto.model.TContextWrap;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.permission.InvokeListener;
import com.jph.takephoto.permission.PermissionManager;
import com.jph.takephoto.permission.TakePhotoInvocationHandler;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.RichContentMessage;

/**
 * 融云聊天界面
 */
public class ConversationActivity extends FragmentActivity implements Watcher, TakePhoto.TakeResultListener, InvokeListener {
    /**
     * Remaining-time label, rewritten by TimeCount on every tick.
     */
    private TextView mTimeCount;
    /**
     * The finish dialog shown most recently; each showDialogFinish call creates a new one and
     * overwrites this reference.
     */
    private Dialog mFinishDialog;
    /**
     * True between onResume and onPause; CHAT_FINISH notifications are ignored while it is false.
     */
    private boolean mIsCurrentPage;
    /**
     * Group id from the "targetId" query parameter, used for image messages and for finishChat.
     */
    private String mGroupId;
    /**
     * Created lazily by getTakePhoto.
     */
    private TakePhoto takePhoto;
    /**
     * Kept only when a permission check returns WAIT, so onRequestPermissionsResult can resume
     * that call.
     */
    private InvokeParam invokeParam;
    /**
     * Created only in chat mode, so it can be null in onDestroy.
     */
    private TimeCount mTimer;
    /**
     * Set only in getVipService's reconnect branch, so that finishing this screen does not drop
     * the new connection.
     */
    private boolean mKeepConnection;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // getTakePhoto creates the instance on this first call, so it exists before its saved
        // state is restored.
        getTakePhoto().onCreate(savedInstanceState); //在activity  方法中调用
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_conversation);
        WatchedImp.getInstance().addWatcher(this);
        TitleView titleView = (TitleView) findViewById(R.id.title_view);
        // The launching intent must carry a data URI; a missing URI makes this line throw.
        titleView.setTitle(getIntent().getData().getQueryParameter("title"));
        findViewById(R.id.rc_voice_toggle).setVisibility(View.GONE);
        mIsCurrentPage = true;
        mGroupId = getIntent().getData().getQueryParameter("targetId");
        mTimeCount = (TextView) findViewById(R.id.time_count);
        // Outside chat mode the input toolbar and the timer are hidden, so the finish dialog can
        // then only come from CHAT_FINISH.
        if (!InquiryDataManager.getInstance().mIsChat) {
            findViewById(R.id.toolbar_bottom).setVisibility(View.GONE);
            mTimeCount.setVisibility(View.GONE);
        } else {
            findViewById(R.id.toolbar_bottom).setVisibility(View.VISIBLE);
            // mEndTime is in seconds and is converted to milliseconds; an end time 100 s away
            // gives 100000 ms with ticks every 1000 ms, and an end time already past gives a value
            // at or below zero, which makes CountDownTimer finish at once and show the finish
            // dialog.
            long timeDifference = InquiryDataManager.getInstance().mEndTime * 1000 - System.currentTimeMillis();
            mTimer = new TimeCount(timeDifference, 1000);
            mTimer.start();
        }

        setCusClick();
    }

    private void setCusClick() {
        // The RongIM click listener is global, so it is set again in onResume and cleared in
        // onPause to keep clicks from reaching a paused screen.
        RongIM.setConversationClickListener(new RongIM.ConversationClickListener() {
            @Override
            public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo, String s) {
                return false;
            }

            @Override
            public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo, String s) {
                return false;
            }

            @Override
            public boolean onMessageClick(Context context, View view, Message message) {
                MessageContent content = message.getContent();
                // Rich-content messages open their URL in the web view and return true to consume
                // the click; all other clicks return false and fall through to RongIM's own
                // handling.
                if (content instanceof RichContentMessage) {
                    RichContentMessage richContentMessage = (RichContentMessage) content;
                    startActivity(new Intent(ConversationActivity.this, WebViewActivity.class)
                            .putExtra("title", "详情")
                            .putExtra("url", richContentMessage.getUrl()));
                    return true;
                }
                return false;
            }

            @Override
            public boolean onMessageLinkClick(Context context, String s, Message message) {
                return false;
            }

            @Override
            public boolean onMessageLongClick(Context context, View view, Message message) {
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsCurrentPage = true;
        setCusClick();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsCurrentPage = false;
        RongIM.setConversationClickListener(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving this screen drops the RongIM connection, except when getVipService reconnects
        // before starting a new group chat.
        if (!mKeepConnection) RongIM.getInstance().disconnect();
        if (mTimer != null) mTimer.cancel();
        WatchedImp.getInstance().removeWatcher(this);
    }

    @Override
    public void notify(IssueKey key, Object obj) {
        // Only CHAT_FINISH is handled; a new dialog is shown unless one is already showing, so
        // repeated notifications do not stack dialogs.
        if (key == IssueKey.CHAT_FINISH) {
            if (!mIsCurrentPage) return;
            if (mFinishDialog != null) {
                if (!mFinishDialog.isShowing()) {
                    showDialogFinish();
                }
            } else {
                showDialogFinish();
            }
        }
    }

    /**
     * 获取TakePhoto实例
     */
    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            // The invocation handler wraps the implementation so that calls pass through invoke()
            // below for permission checks; this activity is both the result listener and the
            // invoke listener.
            takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this, this));
        }
        return takePhoto;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Converts the system result into a permission type, then lets PermissionManager resume
        // the stored invokeParam.
        PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.handlePermissionsResult(this, type, invokeParam, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Gives TakePhoto the result first, so a captured or picked image reaches takeSuccess.
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void takeSuccess(TResult result) {
        // The original file path becomes a file URI that is passed as both of the first two URI
        // arguments.
        String imgPath = result.getImage().getOriginalPath();
        ImageMessage imageMessage = ImageMessage.obtain(Uri.parse("file://" + imgPath),
                Uri.parse("file://" + imgPath),
                true);
        sendImageMsg(imageMessage);
    }

    //发送图片消息
    private void sendImageMsg(ImageMessage imageMessage) {
        // Sends to the group in mGroupId with "图片" as the push content and push data; the
        // callbacks are empty, so send progress and errors are not shown.
        RongIM.getInstance().sendImageMessage(Conversation.ConversationType.GROUP, mGroupId, imageMessage, "图片", "图片", new RongIMClient.SendImageMessageCallback() {
            @Override
            public void onAttached(Message message) {
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
            }

            @Override
            public void onSuccess(Message message) {
            }

            @Override
            public void onProgress(Message message, int i) {
            }
        });
    }

    @Override
    public void takeFail(TResult result, String msg) {

    }

    @Override
    public void takeCancel() {

    }

    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        // WAIT means a permission request is now pending, so the parameter is stored for
        // onRequestPermissionsResult to resume.
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
        if (PermissionManager.TPermissionType.WAIT.equals(type)) {
            this.invokeParam = invokeParam;
        }
        return type;
    }


    /**
     * Counts down the remaining consultation time and renders it as minutes and seconds.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long l) {
            // Milliseconds become whole seconds, then minutes and seconds; 125500 ms gives
            // "02:05", and minutes are not capped, so 3700 s gives "61:40".
            l = l / 1000;
            int m = (int) (l / 60);
            int s = (int) (l % 60);
            mTimeCount.setText(String.format("%02d", m) + ":" + String.format("%02d", s));
        }

        @Override
        public void onFinish() {
            // The dialog is skipped while the activity is finishing, but the label is still set to
            // "00:00".
            if (!isFinishing())
                showDialogFinish();
            mTimeCount.setText("00:00");
        }
    }

    private void showDialogFinish() {
        // A new dialog is built on each call and replaces the previous field reference.
        mFinishDialog = new Dialog(this);
        mFinishDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mFinishDialog.setContentView(R.layout.dialog_consult_count);
        // Neither an outside touch nor back dismisses it, so the user must choose ok or go_buy.
        mFinishDialog.setCanceledOnTouchOutside(false);
        mFinishDialog.setCancelable(false);
        TextView textView = (TextView) mFinishDialog.findViewById(R.id.tips_msg);
        textView.setText("您的本次咨询已结束");
        TextView BuyConsult = (TextView) mFinishDialog.findViewById(R.id.go_buy);
        BuyConsult.setText("再咨询一次");
        mFinishDialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mFinishDialog.dismiss();
                // The ok path dismisses first, which is why finishChat's failure branch can show
                // the dialog again.
                finishChat(true);
            }
        });
        mFinishDialog.findViewById(R.id.go_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is not dismissed here; it stays up until getVipService finishes this
                // screen or shows a dialog of its own.
                finishChat(false);
            }
        });
        // The window attributes are changed after show() so the dialog is centred at full width.
        mFinishDialog.show();
        WindowManager.LayoutParams lp = mFinishDialog.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        mFinishDialog.getWindow().setAttributes(lp);
    }

    private void getVipService() {
        ApiManager.getApiService().vipService(UserManager.getHeadAccessToken())
                .compose(ApiTransformer.<VipServiceRep>create())
                .subscribe(new ApiSubscriber<VipServiceRep>() {
                    @Override
                    public void onSuccess(final VipServiceRep vipServiceRep) {
                        // Status 1: tips "1" with consultations left opens AskDoctorActivity; "1"
                        // with none left shows the buy dialog and keeps this screen; "2" and "3"
                        // show tips_msg and keep this screen; any other tips value falls through
                        // and closes the screen.
                        if (vipServiceRep.data.status == 1) {
                            if (vipServiceRep.data.tips.equals("1")) {
                                if (vipServiceRep.data.count > 0) {
                                    startActivity(new Intent(ConversationActivity.this, AskDoctorActivity.class));
                                    overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                                } else {
                                    showDialogConsult();
                                    return;
                                }
                            } else if (vipServiceRep.data.tips.equals("2")) {
                                showDialog(vipServiceRep.data.tips_msg);
                                return;
                            } else if (vipServiceRep.data.tips.equals("3")) {
                                showDialog(vipServiceRep.data.tips_msg);
                                return;
                            }
                        } else {
                            // Set before connecting so that the finish() below, through onDestroy,
                            // skips the disconnect.
                            mKeepConnection = true;
                            RongIM.connect(UserManager.getRongToken(), new RongIMClient.ConnectCallback() {
                                @Override
                                public void onTokenIncorrect() {
                                    PromptUtils.showToast("RongToken:error" + UserManager.getRongToken());
                                }

                                @Override
                                public void onSuccess(String s) {
                                    // The chat flag and end time are set before startGroupChat, so
                                    // the new conversation screen sees chat mode and its countdown
                                    // in onCreate.
                                    InquiryDataManager.getInstance().mIsChat = true;
                                    InquiryDataManager.getInstance().mEndTime = vipServiceRep.data.end_time;
                                    RongIM.getInstance().setCurrentUserInfo(new UserInfo(s, UserManager.getNickName(), Uri.parse(UserManager.getAvatar())));
                                    RongIM.getInstance().setMessageAttachedUserInfo(true);
                                    RongIM.getInstance().startGroupChat(ConversationActivity.this, vipServiceRep.data.group_id, vipServiceRep.data.title);
                                }

                                @Override
                                public void onError(RongIMClient.ErrorCode errorCode) {
                                    PromptUtils.showToast("聊天连接失败，请重试");
                                }
                            });
                        }
                        // This runs for every successful response that shows no dialog, so this
                        // screen then closes.
                        ActivityManager.getInstance().removeAskDoctorActivities();
                        finish();
                    }

                    @Override
                    public void onFailed(Throwable e) {
                    }
                });
    }

    /**
     * A single-button dialog that shows the given message and is dismissed by ok.
     */
    private void showDialog(String tips) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_tips);
        TextView textView = (TextView) dialog.findViewById(R.id.tips_msg);
        textView.setText(tips);
        dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Shown when no consultations are left; go_buy opens the VIP card screen and closes the
     * dialog.
     */
    private void showDialogConsult() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_consult_count);
        dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.go_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ConversationActivity.this, VipCardActivity.class));
                overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                dialog.dismiss();
            }
        });
        dialog.show();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Ends the chat for mGroupId on the server; with isAgain set it clears the ask-doctor screens,
     * opens evaluation with id, type "1" and is_review "1", and closes this screen; otherwise
     * getVipService decides the next step.
     */
    private void finishChat(final boolean isAgain) {
        ApiManager.getApiService().finishChat(UserManager.getHeadAccessToken(), mGroupId)
                .compose(ApiTransformer.<BaseRep>create())
                .subscribe(new ApiSubscriber<BaseRep>() {
                    @Override
                    public void onSuccess(BaseRep rep) {
                        if (isAgain) {
                            ActivityManager.getInstance().removeAskDoctorActivities();
                            startActivity(new Intent(ConversationActivity.this, EvaluationActivity.class)
                                    .putExtra("id", mGroupId)
                                    .putExtra("type", "1")
                                    .putExtra("is_review", "1"));
                            overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                            finish();
                        } else {
                            getVipService();
                        }
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        // Only the ok path brings the finish dialog back after a failure, since
                        // that path had dismissed it; on the go_buy path the dialog is still
                        // showing.
                        if (isAgain && !isFinishing()) showDialogFinish();
                    }
                });
    }
}
