/*
 * Touch listener installed together with the click listener on each switch; it keeps no state, as
 * the banner argument is ignored.
 */
package com.tencent.mobwin.ad;

import android.view.MotionEvent;
import android.view.View;

/**
 * Leaves every touch to the view's own handling (pressed state and click), so the click listener
 * still fires.
 */
class AdTouchListener implements View.OnTouchListener {
    AdTouchListener(BannerAdView view) {
    }

    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
