// Stand-in for youth Banner's click listener (com.youth.banner.listener.OnBannerListener, banner 1.4.x),
// which no registry serves.
package com.youth.banner.listener;

public interface OnBannerListener {
    /** position is the index of the tapped image in the list given to setImages. */
    void OnBannerClick(int position);
}
