/*
 * A thread that captures everything a download needs when it is built and, once started, makes one
 * blocking ApkDownloader.downloadAndInstall call with it, so the thread that started it never
 * waits on the network.
 */
package com.tencent.mobwin.ad;

import MobWin.ADInfo;
import MobWin.BannerInfo;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

/**
 * Downloads and installs an ad's APK off the UI thread. The ad id is the notification id, and it
 * travels to ApkInstaller in a Bundle.
 */
class DownloadThread extends Thread {
    private final ADInfo adInfo;
    private final AdRequester adRequester;
    private final String url;
    private final Context context;
    private final Handler handler;

    DownloadThread(ADInfo adInfo, AdRequester adRequester, String url, BannerInfo bannerInfo,
            Context context, Handler handler) {
        this.adInfo = adInfo;
        this.adRequester = adRequester;
        this.url = url;
        this.context = context;
        this.handler = handler;
    }

    public void run() {
        Bundle data = new Bundle();
        // The key "adId" is how the receiving side finds the id in this Bundle, so change it only
        // together with whatever reads it.
        data.putInt("adId", adInfo.adId);
        ApkDownloader.downloadAndInstall(context, url, adInfo.adId, handler, data, adRequester);
    }
}
