package com.android.sensu.medical.utils.download;

/**
 * Bytes received so far out of the total size of the update download.
 */
public class BGADownloadProgressEvent {

    private final long mTotal;
    private final long mProgress;

    public BGADownloadProgressEvent(long total, long progress) {
        mTotal = total;
        mProgress = progress;
    }

    public long getTotal() {
        return mTotal;
    }

    public long getProgress() {
        return mProgress;
    }
}
