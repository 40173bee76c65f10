package com.android.sensu.medical.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.android.sensu.medical.agora.openvcall.ui.ChatActivity;

/**
 * The remote consultation room: the video call of ChatActivity, started with its channel under
 * "channel".
 */
public class VideoChatViewActivity extends ChatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        getIntent().putExtra("ecHANEL", getIntent().getStringExtra("channel"));
        super.onCreate(savedInstanceState);
    }
}
