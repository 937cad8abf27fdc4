/*
 * Dispatches replies from activation, launch reporting, ad requests and image downloads by
 * msg.what to the owning BannerAdView. A successful activation leads to a launch report. A launch
 * reply updates the shared config held in BannerAdView's static fields and then requests an ad. An
 * ad reply goes to handleAdResponse. Downloaded images fill adData or the shared PictureManager
 * map before the view is redrawn. Each of the three server replies may carry a new GUID, which is
 * written to a static field and persisted; nothing runs once the view is detached.
 */
package com.tencent.mobwin.ad;

import MobWin.ResActivateApp;
import MobWin.ResAppLaunch;
import MobWin.ResGetAD;
import MobWin.UUIDInfo;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tencent.mobwin.banner.widget.ImageLoader;
import com.tencent.mobwin.ad.data.AdPlayReporter;
import com.tencent.mobwin.ad.data.ReportSender;
import com.tencent.mobwin.util.AdResourceUtil;

class AdMessageHandler extends Handler {
    /**
     * The view whose state every message reads and changes; its detached flag gates all handling.
     */
    final BannerAdView view;
    /**
     * Loader built from the latest byte-array image in message 7; each such message replaces it,
     * and it stays null until one arrives.
     */
    ImageLoader imageLoader;

    AdMessageHandler(BannerAdView bannerAdView) {
        this.view = bannerAdView;
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages that arrive after the view is detached are dropped, so late network replies
        // never touch a removed view.
        if (!this.view.detached) {
            try {
                int result;
                String storedGuid;
                String newGuid;
                switch (msg.what) {
                    case 1:
                        if (msg.obj != null) {
                            UUIDInfo uuidInfo = ((ResActivateApp) msg.obj).uuidInfo;
                            if (uuidInfo != null) {
                                result = uuidInfo.getResult();
                                newGuid = uuidInfo.getGuid();
                                int version = uuidInfo.getVersion();
                                // A GUID is accepted only when the result code is 1, the GUID is
                                // non-null and the version is positive; otherwise the previous
                                // GUID stays and only the log line runs.
                                if (result == 1 && newGuid != null && version > 0) {
                                    BannerAdView.guid = newGuid;
                                    // Persist the GUID together with its version
                                    storedGuid = BannerAdView.guid + "-->" + version;
                                    AdUtils.storeGuid(this.view.getContext(), storedGuid);
                                }
                                AdLog.log("level2", "Active_guId = " + BannerAdView.guid);
                            }
                        }
                        AdLog.log("SDK", "ACTIVE_SUCCESS");
                        ReportSender.send(this.view.getContext());
                        BannerAdView.pendingReload = true;
                        // The launch report sends the current SDK and app config versions, and its
                        // reply goes to the view's messageHandler; this runs even when the
                        // activation reply carried no GUID data.
                        this.view.adRequester.reportAppLaunch(this.view.getContext(), "http://adserver.example/", BannerAdView.adConfig.getSdkConfigVersion(), BannerAdView.adConfig.getAppConfigVersion(), this.view.messageHandler);
                        break;
                    case 2:
                        AdLog.log("SDK", "ACTIVE_Failed:" + msg.arg1);
                        break;
                    case 3:
                        AdLog.log("SDK", "APP_LAUNCH_REPORT_SUCCESS:" + msg.arg1);
                        BannerAdView.pendingReload = true;
                        if (msg.obj != null) {
                            ResAppLaunch launchResponse = (ResAppLaunch) msg.obj;
                            UUIDInfo uuidInfo = launchResponse.uuidInfo;
                            if (uuidInfo != null) {
                                result = uuidInfo.getResult();
                                newGuid = uuidInfo.getGuid();
                                int version = uuidInfo.getVersion();
                                if (result == 1 && newGuid != null && version > 0) {
                                    BannerAdView.guid = newGuid;
                                    storedGuid = newGuid + "-->" + version;
                                    AdUtils.storeGuid(this.view.getContext(), storedGuid);
                                }
                                AdLog.log("level2", "appstart_guId = " + BannerAdView.guid);
                            }
                            // updateSettings runs before the versions are read, so settingVersions
                            // receives the freshly updated values rather than the old ones.
                            BannerAdView.adConfig.updateSettings(this.view.getContext(), launchResponse.config, launchResponse.settings);
                            if (BannerAdView.settingVersions != null && BannerAdView.adConfig != null) {
                                BannerAdView.settingVersions.setConfigVersion(BannerAdView.adConfig.getSdkConfigVersion());
                                BannerAdView.settingVersions.setSettingsVersion(BannerAdView.adConfig.getAppConfigVersion());
                            }
                            BannerAdView.testMode = launchResponse.testMode;
                            // The config is applied and the activity callback registered before
                            // the ad request is made.
                            this.view.applyConfig();
                            this.view.registerActivityCallback();
                            this.view.requestAd();
                            // An ad is requested only when the launch reply carried a response
                            // object; a null object just leaves pendingReload set.
                            break;
                        }
                        break;
                    case 4:
                        AdLog.log("SDK", "APP_LAUNCH_REPORT_FAILED:" + msg.arg1);
                        break;
                    case 5:
                        // Any object that is not a ResGetAD, null included, counts as a failure,
                        // and arg1 is passed on as the error code.
                        if (!(msg.obj instanceof ResGetAD)) {
                            this.view.handleErrorCode(msg.arg1);
                            break;
                        } else if (msg.obj != null) {
                            ResGetAD resGetAD = (ResGetAD) msg.obj;
                            if (resGetAD.uuidInfo != null) {
                                result = resGetAD.uuidInfo.getResult();
                                newGuid = resGetAD.uuidInfo.getGuid();
                                int version = resGetAD.uuidInfo.getVersion();
                                if (result == 1 && newGuid != null && version > 0) {
                                    BannerAdView.guid = newGuid;
                                    storedGuid = newGuid + "-->" + version;
                                    AdUtils.storeGuid(this.view.getContext(), storedGuid);
                                }
                                AdLog.log("level2", "getad_guId = " + BannerAdView.guid);
                            }
                            // The GUID field is already updated when handleAdResponse runs.
                            this.view.handleAdResponse(resGetAD);
                            break;
                        }
                        break;
                    case 6:
                        this.view.handleErrorCode(msg.arg1);
                        break;
                    case 7:
                        Bundle data = msg.getData();
                        String imageUrl = data.getString("url");
                        // The image is used only if an ad is loaded and the URL equals the current
                        // ad's image url. Downloads for an earlier ad are dropped.
                        if (this.view.adData != null && imageUrl != null && imageUrl.equals(this.view.adInfo.imageUrl) && msg.obj != null) {
                            // An arg1 of 1 marks obj as a byte array, which an ImageLoader decodes
                            // on a WorkerThread; any other arg1 means obj is already a Bitmap and
                            // is used as is.
                            if (msg.arg1 == 1) {
                                try {
                                    byte[] gifData = (byte[]) msg.obj;
                                    this.imageLoader = new ImageLoader(gifData, new BitmapLoadCallback(this));
                                    new WorkerThread(this).start();
                                    break;
                                } catch (Exception e) {
                                    AdCacheUtil.delete(AdResourceUtil.getFileName(imageUrl), this.view.getContext());
                                    this.view.reportError(11);
                                    break;
                                }
                            }
                            this.view.adData.image = (Bitmap) msg.obj;
                            this.view.switchAd();
                            break;
                        }
                        break;
                    case 8:
                        this.view.reportError(12);
                        break;
                    case 9:
                        // Reports the current ad's id as a decimal string; for example, id 42
                        // sends "42".
                        ReportSender.send(this.view.getContext(), String.valueOf(this.view.adData.adInfo.adId));
                        break;
                    case 12:
                        // commit writes synchronously, so the flag is stored before
                        // AdPlayReporter.save runs.
                        SharedPreferences.Editor editor = this.view.getContext().getSharedPreferences("mobwin", Context.MODE_PRIVATE).edit();
                        editor.putBoolean("REPORTADPLAYDATAFAILED", true);
                        editor.commit();
                        AdPlayReporter.save(this.view.getContext(), this.view.statRecord);
                        break;
                    case 13:
                        // Only the first icon bitmap is kept; later icon messages are ignored
                        // while one is set, and showAd runs only when the icon is filled here.
                        if (this.view.adData.iconImage == null) {
                            this.view.adData.iconImage = (Bitmap) msg.obj;
                            this.view.showAd();
                            break;
                        }
                        break;
                    case 15:
                        Bundle bannerResData = msg.getData();
                        String url = bannerResData.getString("url");
                        try {
                            Bitmap bitmap = (Bitmap) msg.obj;
                            if (bitmap != null) {
                                // DENSITY_NONE makes the bitmap draw at its pixel size without
                                // density scaling.
                                bitmap.setDensity(Bitmap.DENSITY_NONE);
                            }
                            // Bitmaps are keyed by the URL's last path segment, so a URL ending in
                            // /res/close.png is stored under close.png, and different URLs with
                            // the same file name overwrite each other.
                            String file = Uri.parse(url).getLastPathSegment();
                            PictureManager.getInstance().getBitmapMap().put(file, bitmap);
                            AdLog.log("AdModel", "download bannerRes ok file:" + file);
                        } catch (Exception e2) {
                        }
                        if (this.view.adData != null && this.view.adData.adInfo != null) {
                            this.view.showAd();
                            break;
                        }
                        break;
                    case 17:
                        Bundle bundle = msg.getData();
                        String browserResUrl = bundle.getString("url");
                        Bitmap browserResBitmap = (Bitmap) msg.obj;
                        if (browserResBitmap != null) {
                            browserResBitmap.setDensity(Bitmap.DENSITY_NONE);
                        }
                        // Uses the same keying as message 15 but has no local try, so a bad URL or
                        // object falls to the outer catch and no log line is written.
                        String browserResFile = Uri.parse(browserResUrl).getLastPathSegment();
                        PictureManager.getInstance().getBitmapMap().put(browserResFile, browserResBitmap);
                        AdLog.log("AdModel", "download embedbrowserRes ok file:" + browserResFile);
                        break;
                }
            } catch (Exception e3) {
            }
        }
    }
}
