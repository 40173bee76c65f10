// Stand-in for the Agora RTC SDK's event handler (io.agora.rtc.IRtcEngineEventHandler): the callbacks the
// app's video consultation overrides. The stand-in RtcEngine calls them on the main thread.
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {

    /** This user is in the channel, under the given uid. */
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    /** Another user joined the channel. */
    public void onUserJoined(int uid, int elapsed) {
    }

    /** Another user left the channel or dropped out. */
    public void onUserOffline(int uid, int reason) {
    }
}
