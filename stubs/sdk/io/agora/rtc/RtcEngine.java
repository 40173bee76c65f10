// Stand-in for the Agora RTC SDK engine (io.agora.rtc.RtcEngine). The served SDK does its work in native
// libraries and the Agora cloud, so this plain stand-in has no media and no network: it keeps the
// joined channel and uid and reports the join to the handler. No other user ever joins, so onUserJoined/onUserOffline never come.
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import io.agora.rtc.video.VideoCanvas;

import java.util.Random;

public class RtcEngine {
    private static RtcEngine sInstance;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final IRtcEngineEventHandler mHandler;
    private String mChannel;
    private int mUid;
    private long mJoinStart;

    private RtcEngine(IRtcEngineEventHandler handler) {
        mHandler = handler;
    }

    /** One engine per process, as in the SDK: a second create returns the engine already made. */
    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        if (sInstance == null) {
            sInstance = new RtcEngine(handler);
        }
        return sInstance;
    }

    /** Leaves any channel and drops the engine. */
    public static synchronized void destroy() {
        if (sInstance != null) {
            sInstance.leaveChannel();
            sInstance = null;
        }
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public int enableVideo() {
        return 0;
    }

    public int setEncryptionMode(String encryptionMode) {
        return 0;
    }

    public int setEncryptionSecret(String secret) {
        return 0;
    }

    public int setupLocalVideo(VideoCanvas local) {
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas remote) {
        return 0;
    }

    /**
     * Joins the channel under optionalUid, or under a uid of its own when that is 0, and reports
     * onJoinChannelSuccess. As in the SDK, an empty channel name is refused (-2), and so is a join
     * while already in a channel (-17).
     */
    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        if (channelName == null || channelName.isEmpty()) {
            return -2;
        }
        if (mChannel != null) {
            return -17;
        }
        mChannel = channelName;
        mUid = optionalUid != 0 ? optionalUid : 1 + new Random().nextInt(Integer.MAX_VALUE - 1);
        mJoinStart = SystemClock.elapsedRealtime();
        final String channel = mChannel;
        final int uid = mUid;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A leave before this runs cancels the report.
                if (mHandler != null && channel.equals(mChannel) && uid == mUid) {
                    mHandler.onJoinChannelSuccess(channel, uid, (int) (SystemClock.elapsedRealtime() - mJoinStart));
                }
            }
        });
        return 0;
    }

    public int leaveChannel() {
        mChannel = null;
        mUid = 0;
        return 0;
    }
}
