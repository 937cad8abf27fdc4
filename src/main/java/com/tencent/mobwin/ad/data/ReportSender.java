/*
 * Static helpers around SharedPreferences "mobwin" and two system services. One boolean marks
 * activation, one string keeps the last clicked ad id, and two methods copy the current display
 * metrics and active network into request structs. Nothing is cached: every call reads the current
 * state afresh.
 */
package com.tencent.mobwin.ad.data;

import MobWin.NetworkInfo;
import MobWin.ScreenInfo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.DisplayMetrics;

/**
 * Remembers in SharedPreferences "mobwin" that the app was activated and which ad was last
 * clicked, and reads the screen and network state sent with ad requests.
 */
public class ReportSender {

    /** True once the activation succeeded (send(Context) ran). */
    public static boolean hasSettings(Context context) {
        return context.getSharedPreferences("mobwin", Context.MODE_PRIVATE).getBoolean("activated", false);
    }

    public static void send(Context context) {
        // The flag is only ever set to true here; nothing in this class clears it.
        context.getSharedPreferences("mobwin", Context.MODE_PRIVATE).edit().putBoolean("activated", true).commit();
    }

    /** Records the id of the ad whose click was reported. */
    public static void send(Context context, String adId) {
        // Each call replaces the stored id, so only the latest click is kept.
        context.getSharedPreferences("mobwin", Context.MODE_PRIVATE).edit().putString("clickedAdId", adId).commit();
    }

    public static ScreenInfo getScreenInfo(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        ScreenInfo info = new ScreenInfo();
        info.width = dm.widthPixels;
        info.height = dm.heightPixels;
        info.densityDpi = dm.densityDpi;
        return info;
    }

    /** The active network; type -1 when there is none. */
    public static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo active = cm.getActiveNetworkInfo();
        NetworkInfo info = new NetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, which gives type -1
        // and an empty name.
        info.type = active != null ? active.getType() : -1;
        info.typeName = active != null ? active.getTypeName() : "";
        return info;
    }
}
