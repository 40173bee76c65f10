package com.android.sensu.medical.control;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Main-thread handler that holds its callback (usually an activity) through a WeakReference, so a
 * pending countdown message does not keep a closed screen alive.
 */
public class SoftReferenceHandler extends Handler {

    public interface MsgCallback {
        void handleMessage(Message msg);
    }

    private final WeakReference<MsgCallback> mCallback;

    public SoftReferenceHandler() {
        this(null);
    }

    public SoftReferenceHandler(MsgCallback callback) {
        super(Looper.getMainLooper());
        mCallback = new WeakReference<>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        MsgCallback callback = mCallback.get();
        if (callback != null) {
            callback.handleMessage(msg);
        }
    }
}
