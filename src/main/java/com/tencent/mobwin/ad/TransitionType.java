/*
 * The kinds of animation the banner can use when it swaps ads, read from
 * BannerAdView.transitionType.
 */
package com.tencent.mobwin.ad;

/**
 * How one ad replaces the other: PUSH moves the old one out and then the new one in, ZOOM and
 * RIGHTIN only bring the new one in.
 */
public enum TransitionType {
    PUSH, ZOOM, RIGHTIN
}
