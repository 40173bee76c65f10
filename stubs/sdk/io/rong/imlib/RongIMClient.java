// Stand-in for the Rong IM SDK (not served): the callback types of connect and send.
package io.rong.imlib;

import io.rong.imlib.model.Message;

public class RongIMClient {

    /** Failure codes. The stand-in reports no failures, so none is defined. */
    public enum ErrorCode {
    }

    public abstract static class ConnectCallback {
        public abstract void onTokenIncorrect();

        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class SendImageMessageCallback {
        public abstract void onAttached(Message message);

        public abstract void onError(Message message, ErrorCode errorCode);

        public abstract void onSuccess(Message message);

        public abstract void onProgress(Message message, int progress);
    }
}
