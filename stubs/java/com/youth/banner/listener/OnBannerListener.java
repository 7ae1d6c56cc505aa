/*
 * Stand-in for Banner 1.x (com.youth.banner), not served by Maven Central: the page click listener.
 */
package com.youth.banner.listener;

public interface OnBannerListener {
    /** position is the index in the list given to setImages. */
    void OnBannerClick(int position);
}
