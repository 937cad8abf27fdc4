/*
 * Used as the start runnable of the new ad's in-animation; it hands the clean-up to timerHandler
 * instead of doing it here.
 */
package com.tencent.mobwin.ad;

/**
 * Runs when the new ad's in-animation starts and has the previous ad's view and bitmaps released
 * (timerHandler message 2).
 */
class AdSkipRunnable implements Runnable {
    final BannerAdView view;

    AdSkipRunnable(BannerAdView view) {
        this.view = view;
    }

    public void run() {
        view.timerHandler.sendEmptyMessage(2);
    }
}
