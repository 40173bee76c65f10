/*
 * Contract for a subject that keeps watchers and sends each one a typed notification with a
 * payload.
 */
package com.android.sensu.medical.control;

public interface Watched {
    public void addWatcher(Watcher watcher);
    public void removeWatcher(Watcher watcher);
    public void notifyWatchers(IssueKey notifyType, Object object);
}
