/*
 * Mutable holder for the current channel name, encryption key and encryption mode index.
 */
package com.android.sensu.medical.agora.openvcall.model;

public class CurrentUserSettings {
	public String mChannelName;
	public String mEncryptionKey;
	public int mEncryptionModeIndex;

	public CurrentUserSettings() {
		reset();
	}

	public void reset() {
	}
}
