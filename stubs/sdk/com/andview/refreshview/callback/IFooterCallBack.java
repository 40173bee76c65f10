// Stand-in for XRefreshView's footer callback (com.andview.refreshview.callback.IFooterCallBack), which no
// registry serves: the states XRefreshView reports to a custom footer view.
package com.andview.refreshview.callback;

public interface IFooterCallBack {
    /** Pulled up, but not far enough to load on release. */
    void onStateNormal();

    /** Pulled far enough: a release loads more. */
    void onStateReady();

    void onStateRefreshing();

    void onStateFinish();
}
