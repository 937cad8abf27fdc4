/*
 * Holds the in-animation built for this switch. That animation may be null, in which case the new
 * view appears without animation.
 */
package com.tencent.mobwin.ad;

import android.view.animation.Animation;

/**
 * Brings the new ad in, once per switch: it reports the outgoing ad's play data, schedules the
 * next refresh, installs the click and touch listeners, shows the new BannerView and starts its
 * in-animation. The previous view is released by AdSkipRunnable when that animation starts.
 */
class AdSwitchRunnable implements Runnable {
    final BannerAdView view;
    private final Animation in;

    AdSwitchRunnable(BannerAdView view, Animation in) {
        this.view = view;
        this.in = in;
    }

    public void run() {
        // The outgoing ad's report comes before showAd swaps in the new view.
        view.refreshStatistics();
        view.scheduleRefresh();
        view.setOnClickListener(view.clickListener);
        view.setOnTouchListener(view.touchListener);
        // showAd adds the new view; its size check may clear the listeners and the refresh again.
        view.showAd();
        // Started only after showAd, because contentView is the newly added view and is null if
        // showAd added none.
        if (in != null && view.contentView != null)
            view.contentView.startAnimation(in);
    }
}
