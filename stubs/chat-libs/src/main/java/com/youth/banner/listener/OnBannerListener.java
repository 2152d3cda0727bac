// Stand-in for com.youth.banner.listener.OnBannerListener (banner library, not served): told which page was clicked.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
