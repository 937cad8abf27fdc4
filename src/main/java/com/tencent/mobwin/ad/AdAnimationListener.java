/*
 * Bridges animation callbacks to the banner. The runnables are posted to the view's queue instead
 * of being run inside the callback, so they execute afterwards on the UI thread.
 */
package com.tencent.mobwin.ad;

import android.view.animation.Animation;

/**
 * Posts startRunnable through the view when its animation starts, and endRunnable when it ends.
 * Either may be left null.
 */
class AdAnimationListener implements Animation.AnimationListener {
    final BannerAdView view;
    Runnable startRunnable;
    Runnable endRunnable;

    AdAnimationListener(BannerAdView view) {
        this.view = view;
    }

    public void onAnimationStart(Animation animation) {
        if (startRunnable != null)
            view.post(startRunnable);
    }

    public void onAnimationEnd(Animation animation) {
        if (endRunnable != null)
            view.post(endRunnable);
    }

    /**
     * Repeats are ignored.
     */
    public void onAnimationRepeat(Animation animation) {
    }
}
