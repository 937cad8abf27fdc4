/*
 * Fills the identity structs sent with each request. The values come from BannerAdView's static
 * settings, the platform's Build fields, telephony and the package name. Every call builds a fresh
 * struct, and the helper itself holds no state.
 */
package com.tencent.mobwin.ad.data;

import MobWin.AppInfo;
import MobWin.DeviceInfo;
import MobWin.UseInfo;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.tencent.mobwin.ad.AdUtils;
import com.tencent.mobwin.ad.BannerAdView;

/**
 * Builds the user, app and device parts of every request.
 */
public class UseInfoHelper {

    /**
     * The constructor keeps nothing; each getter takes its own Context.
     */
    public UseInfoHelper(Context context) {
    }

    public UseInfo getUseInfo(Context context) {
        UseInfo info = new UseInfo();
        info.guid = AdUtils.getGuid(context);
        try {
            // Only SecurityException is caught; any value getDeviceId returns, null included, is
            // stored as is.
            info.imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (SecurityException e) {
            // newer systems give the device id to no app; the Android id stands in for it
            info.imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // Location data is whatever BannerAdView holds at the moment of the call.
        info.lbsData = BannerAdView.getLbsData();
        return info;
    }

    public AppInfo getAppInfo(Context context) {
        AppInfo info = new AppInfo();
        info.appId = BannerAdView.getAppId();
        info.channel = BannerAdView.getAppChannel();
        info.adId = BannerAdView.getAdId();
        info.sdkVersion = BannerAdView.getVersion();
        info.packageName = context.getPackageName();
        info.testMode = BannerAdView.isTestMode();
        return info;
    }

    public DeviceInfo getDeviceInfo(Context context) {
        DeviceInfo info = new DeviceInfo();
        info.model = Build.MODEL;
        info.osVersion = Build.VERSION.RELEASE;
        info.manufacturer = Build.MANUFACTURER;
        return info;
    }
}
