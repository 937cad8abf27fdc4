/*
 * Subclass of ContentObserver; the BannerAdView argument is accepted but not kept, and only the
 * handler is passed on.
 */
package com.tencent.mobwin.ad;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Content observer of a banner, called back on the given handler. Nothing registers it, so it
 * observes no content.
 */
class AdContentObserver extends ContentObserver {
    AdContentObserver(BannerAdView view, Handler handler) {
        super(handler);
    }
}
