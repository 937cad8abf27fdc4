/*
 * Stateless helpers: a url's file name used as its cache key, the banner size converted from dp,
 * and a connectivity check.
 */
package com.tencent.mobwin.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

/**
 * Banner sizes, cache keys and the network check.
 */
public class AdResourceUtil {

    /** The cache key of a url: its file name. */
    public static String toCacheKey(String url) {
        // Urls with the same last segment share one cache entry: ".../a/logo.png" and
        // ".../b/logo.png" both map to "logo.png".
        return getFileName(url);
    }

    /** The last path segment of a url, e.g. "a.gif" for "http://host/img/a.gif". */
    public static String getFileName(String url) {
        return Uri.parse(url).getLastPathSegment();
    }

    /** Width of the standard 320x50 dp banner, in pixels. */
    public static int getAdWidth(Context context) {
        // Adding 0.5 before the cast rounds to the nearest pixel: density 1.5 gives 480, and
        // density 2.75 gives 880.
        return (int) (320 * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Height of the standard 320x50 dp banner, in pixels. */
    public static int getAdHeight(Context context) {
        return (int) (50 * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Pixels for a size given in the layout's design units, which draw the banner 100 high. */
    public static int toPixels(int value, Context context) {
        // For example, value 20 at density 1.5, where the banner height is 75, gives round(20 * 75
        // / 100f) = 15.
        return Math.round(value * getAdHeight(context) / 100f);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Being listed as active is not enough; the network must also report itself connected.
        return info != null && info.isConnected();
    }
}
