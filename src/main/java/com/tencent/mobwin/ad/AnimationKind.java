/*
 * Passed to AdAnimationFactory; only SwitchAd lets BannerAdView.transitionType choose the
 * animation.
 */
package com.tencent.mobwin.ad;

/**
 * What an animation pair is for: switching the whole ad, or switching a text line in a banner.
 */
public enum AnimationKind {
    SwitchAd, SwitchText
}
