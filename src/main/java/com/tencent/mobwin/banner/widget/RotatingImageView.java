/*
 * An image view that spins while visible. setVisibility starts an endless rotation when the view
 * becomes visible and clears it for any other visibility, logging each change. The spin field is
 * null while the view is stopped.
 */
package com.tencent.mobwin.banner.widget;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.tencent.mobwin.ad.AdLog;

public class RotatingImageView extends ImageView {
    private RotateAnimation spin;

    public RotatingImageView(Context context) {
        super(context);
    }

    private void startSpin() {
        // One full turn about its own centre every 2000 ms at constant speed, forever.
        spin = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        spin.setDuration(2000);
        spin.setInterpolator(new LinearInterpolator());
        spin.setRepeatCount(Animation.INFINITE);
        startAnimation(spin);
    }

    private void stopSpin() {
        clearAnimation();
        spin = null;

    }

    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        AdLog.log("SDK2", "setVisibility:" + visibility);
        if (visibility == View.VISIBLE) {
            AdLog.log("SDK2", "ra:" + spin);
            if (spin != null)
                AdLog.log("SDK2", "ra:" + spin.hasStarted());
            // A new rotation starts only if none exists or the existing one has not begun, so
            // repeated VISIBLE calls do not restart a running spin.
            if (spin == null || !spin.hasStarted()) {
                startSpin();
            }
        } else {
            stopSpin();
        }
    }

}
