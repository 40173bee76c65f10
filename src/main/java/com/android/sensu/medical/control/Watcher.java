/*
 * Callback that receives a notification type and its payload.
 */
package com.android.sensu.medical.control;

public interface Watcher {
    public void notify(IssueKey notifyType, Object object);
}
