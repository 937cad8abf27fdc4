/*
 * Builds the 500 ms animations used when banner content changes. Callers apply out to the leaving
 * view and in to the arriving one. Each call makes new Animation objects with their listeners
 * already attached, so one pair serves one switch.
 */
package com.tencent.mobwin.ad;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * Builds the animation pair {out, in} for an ad or text switch. The out listener goes on [0],
 * the in listener on [1]. For an ad switch BannerAdView.transitionType picks the pair; ZOOM and
 * RIGHTIN have no out-animation, so [0] is null.
 */
public class AdAnimationFactory {
    private static final int DURATION = 500;

    public static Animation[] createAnimations(View view, Animation.AnimationListener outListener,
            Animation.AnimationListener inListener, AnimationKind kind) {
        Animation out = null;
        Animation in;
        // Text switches ignore transitionType and always push vertically.
        TransitionType type = kind == AnimationKind.SwitchAd ? BannerAdView.transitionType
                : TransitionType.PUSH;
        // ZOOM grows the new content from nothing to full size around its centre; RIGHTIN slides
        // it in from one full width to the right. All offsets are fractions of the view's own
        // size.
        if (type == TransitionType.ZOOM) {
            in = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
        } else if (type == TransitionType.RIGHTIN) {
            in = slide(1f, 0f, 0f, 0f);
        } else {
            // The old content leaves upwards and the new one comes up from below. An outgoing ad
            // stays out of sight until it is removed.
            out = slide(0f, 0f, 0f, -1f);
            // Without fillAfter the view snaps back into place when the animation ends, which a
            // text switch allows.
            out.setFillAfter(kind == AnimationKind.SwitchAd);
            in = slide(0f, 0f, 1f, 0f);
        }
        in.setDuration(DURATION);
        // When there is no out-animation the out listener is never attached, so anything it would
        // post does not run.
        if (out != null) {
            out.setDuration(DURATION);
            if (outListener != null)
                out.setAnimationListener(outListener);
        }
        if (inListener != null)
            in.setAnimationListener(inListener);
        return new Animation[] { out, in };
    }

    private static Animation slide(float fromX, float toX, float fromY, float toY) {
        return new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX, Animation.RELATIVE_TO_SELF, toX,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
    }
}
