// Stand-in for XRefreshView's header callback (com.andview.refreshview.callback.IHeaderCallBack), which no
// registry serves: the states XRefreshView reports to a custom header view.
package com.andview.refreshview.callback;

public interface IHeaderCallBack {
    /** Pulled, but not far enough to refresh on release. */
    void onStateNormal();

    /** Pulled far enough: a release starts the refresh. */
    void onStateReady();

    void onStateRefreshing();

    void onStateFinish();

    /** How long in ms the finished state stays shown before the header hides. */
    int getFinishShowTime();
}
