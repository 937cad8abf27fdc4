/*
 * Thin wrapper over android.util.Log. The flag is read on every call, so switching
 * BannerAdView.loggingEnabled takes effect at once.
 */
package com.tencent.mobwin.ad;

import android.util.Log;

/**
 * Log output of the SDK. Silent unless BannerAdView.loggingEnabled is set.
 */
public final class AdLog {

    /**
     * trace and verbose both write at verbose level; log and debug both write at debug level.
     */
    public static void trace(String tag, String msg) {
        if (BannerAdView.loggingEnabled) Log.v(tag, msg);
    }

    public static void verbose(String tag, String msg) {
        if (BannerAdView.loggingEnabled) Log.v(tag, msg);
    }

    public static void debug(String tag, String msg) {
        if (BannerAdView.loggingEnabled) Log.d(tag, msg);
    }

    public static void log(String tag, String msg) {
        if (BannerAdView.loggingEnabled) Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        if (BannerAdView.loggingEnabled) Log.i(tag, msg);
    }

    public static void error(String tag, String msg) {
        if (BannerAdView.loggingEnabled) Log.e(tag, msg);
    }
}
