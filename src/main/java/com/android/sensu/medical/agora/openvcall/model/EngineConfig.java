/*
 * Mutable uid, channel and video profile; reset clears the channel alone.
 */
package com.android.sensu.medical.agora.openvcall.model;

public class EngineConfig {
	public int mUid;
	public String mChannel;
	public int mVideoProfile;

	public void reset() {
		mChannel = null;
	}

	EngineConfig() {

	}
}
