package com.android.sensu.medical.agora.openvcall.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sensu.medical.R;
import com.android.sensu.medical.agora.openvcall.model.CurrentUserSettings;
import com.android.sensu.medical.agora.openvcall.model.User;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

import java.util.Arrays;
import java.util.List;

/**
 * The video consultation. Joins the Agora channel named by the "ecHANEL" extra, shows this user's
 * camera in the small view and the doctor's video in the large one, and leaves the channel when
 * the user hangs up or the screen closes.
 */
public class ChatActivity extends BaseActivity {

    private final CurrentUserSettings mSettings = new CurrentUserSettings();
    private RtcEngine mRtcEngine;
    /** The other side shown in the large view; null while nobody is there. */
    private User mRemoteUser;
    private FrameLayout mLocalVideo;
    private FrameLayout mRemoteVideo;
    private TextView mChatState;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_chat);
    }

    @Override
    protected void initUIandEvent() {
        mLocalVideo = (FrameLayout) findViewById(R.id.local_video);
        mRemoteVideo = (FrameLayout) findViewById(R.id.remote_video);
        mChatState = (TextView) findViewById(R.id.chat_state);
        findViewById(R.id.hang_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The mode arrives as one of encryption_mode_values; an unknown or missing one counts as
        // the first.
        List<String> modes = Arrays.asList(getResources().getStringArray(R.array.encryption_mode_values));
        mSettings.mChannelName = getIntent().getStringExtra("ecHANEL");
        mSettings.mEncryptionKey = getIntent().getStringExtra("xdL_encr_key_");
        mSettings.mEncryptionModeIndex = Math.max(0, modes.indexOf(getIntent().getStringExtra("tOK_edsx_Mode")));

        try {
            mRtcEngine = RtcEngine.create(getApplicationContext(), getString(R.string.agora_app_id), mEventHandler);
        } catch (Exception e) {
            Toast.makeText(this, "视频服务启动失败", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        mRtcEngine.enableVideo();
        SurfaceView localView = RtcEngine.CreateRendererView(this);
        localView.setZOrderMediaOverlay(true);
        mLocalVideo.addView(localView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mRtcEngine.setupLocalVideo(new VideoCanvas(localView, VideoCanvas.RENDER_MODE_HIDDEN, 0));
        // An empty key (what the order screens pass) means an unencrypted call.
        if (!TextUtils.isEmpty(mSettings.mEncryptionKey)) {
            mRtcEngine.setEncryptionMode(modes.get(mSettings.mEncryptionModeIndex));
            mRtcEngine.setEncryptionSecret(mSettings.mEncryptionKey);
        }
        if (mRtcEngine.joinChannel(null, mSettings.mChannelName, "", 0) < 0) {
            mChatState.setText("无法进入视频咨询");
        } else {
            mChatState.setText("正在进入视频咨询…");
        }
    }

    @Override
    protected void deInitUIandEvent() {
        if (mRtcEngine != null) {
            mRtcEngine.leaveChannel();
            RtcEngine.destroy();
            mRtcEngine = null;
        }
    }

    private void showRemoteVideo(int uid) {
        // One doctor per consultation: a later arrival is not shown over the first.
        if (mRtcEngine == null || mRemoteUser != null) {
            return;
        }
        mRemoteUser = new User(uid, String.valueOf(uid));
        SurfaceView remoteView = RtcEngine.CreateRendererView(this);
        mRemoteVideo.addView(remoteView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mRtcEngine.setupRemoteVideo(new VideoCanvas(remoteView, VideoCanvas.RENDER_MODE_HIDDEN, uid));
        mChatState.setVisibility(View.GONE);
    }

    private void removeRemoteVideo(int uid) {
        if (mRtcEngine == null || mRemoteUser == null || mRemoteUser.uid != uid) {
            return;
        }
        mRemoteVideo.removeAllViews();
        mRtcEngine.setupRemoteVideo(new VideoCanvas(null, VideoCanvas.RENDER_MODE_HIDDEN, uid));
        mRemoteUser = null;
        mChatState.setText("医生已离开");
        mChatState.setVisibility(View.VISIBLE);
    }

    /** The engine may call from its own thread, so every change goes through the UI thread. */
    private final IRtcEngineEventHandler mEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mRemoteUser == null) {
                        mChatState.setText("已进入视频咨询，等待医生加入");
                    }
                }
            });
        }

        @Override
        public void onUserJoined(final int uid, int elapsed) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showRemoteVideo(uid);
                }
            });
        }

        @Override
        public void onUserOffline(final int uid, int reason) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    removeRemoteVideo(uid);
                }
            });
        }
    };
}
