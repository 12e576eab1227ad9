// Stand-in for youth Banner 1.4 (com.youth.banner, not served): only what this app calls.
package com.youth.banner.listener;

/** A tap on the page at this position (0-based) of the banner's image list. */
public interface OnBannerListener {
    void OnBannerClick(int position);
}
