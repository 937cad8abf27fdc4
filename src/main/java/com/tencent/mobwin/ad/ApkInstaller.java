/*
 * Records downloaded APK paths per ad.
 */
package com.tencent.mobwin.ad;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

/**
 * Called once a downloaded APK has been handed to the system installer. It records the APK's path
 * in the "mobwin" preferences under "APK_" plus the ad id.
 */
class ApkInstaller {
    void install(Context context, Handler handler, String apkPath, Bundle data, AdRequester adRequester) {
        // The Bundle must hold the int "adId"; without it getInt gives 0 and the key becomes
        // "APK_0". A second APK for the same ad overwrites the first path.
        context.getSharedPreferences("mobwin", Context.MODE_PRIVATE).edit()
                .putString("APK_" + data.getInt("adId"), apkPath).commit();
    }
}
