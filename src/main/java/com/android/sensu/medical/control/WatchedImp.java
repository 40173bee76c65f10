/*
 * One shared subject for the whole process: watchers register with the single instance, and
 * notifyWatchers calls each of them with the same key and payload.
 */
package com.android.sensu.medical.control;

import java.util.HashSet;
import java.util.Set;

public class WatchedImp implements Watched {

    private static volatile WatchedImp mWatchedImp;

    /**
     * Because this is a set, adding the same watcher twice keeps one entry and that watcher is
     * notified once.
     */
    private Set<Watcher> mWatchers = new HashSet<Watcher>();

    private WatchedImp() {}

    /**
     * Uses double-checked locking, and the volatile field makes the instance fully built before
     * other threads see it.
     */
    public static WatchedImp getInstance() {
        if (mWatchedImp == null) {
            synchronized (WatchedImp.class) {
                if (mWatchedImp == null) {
                    mWatchedImp = new WatchedImp();
                }
            }
        }
        return mWatchedImp;
    }

    @Override
    public void addWatcher(Watcher watcher) {
        synchronized (mWatchers) {
            mWatchers.add(watcher);
        }
    }

    @Override
    public void removeWatcher(Watcher watcher) {
        synchronized (mWatchers) {
            mWatchers.remove(watcher);
        }
    }

    @Override
    public void notifyWatchers(IssueKey notifyType, Object object) {
        for (Watcher watcher : mWatchers) {
            watcher.notify(notifyType, object);
        }
    }

}
