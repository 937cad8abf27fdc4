/*
 * AdSwitchRunnable installs this as the banner's click listener. It reads the ad held in the
 * banner's adData at the moment of the click, not at install time.
 */
package com.tencent.mobwin.ad;

import MobWin.ADInfo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.view.View;

import com.tencent.mobwin.MobinWINBrowserActivity;
import com.tencent.mobwin.util.ReportTask;

/**
 * Acts on a click on the shown ad by its clickType: 0 opens clickUrl in the ad browser, 1 dials
 * the number in clickUrl, 2 downloads the APK at clickUrl. The click is reported first, except for
 * a call, which CallReportHandler reports before it dials.
 */
class AdClickListener implements View.OnClickListener {
    final BannerAdView view;

    AdClickListener(BannerAdView view) {
        this.view = view;
    }

    public void onClick(View v) {
        // Between a new response and its switch the AdData has no ad yet.
        if (view.adData == null || view.adData.adInfo == null)
            return;
        ADInfo adInfo = view.adData.adInfo;
        Context context = view.getContext();
        // Any clickType other than 1 is reported here, including values the switch below does
        // nothing for.
        if (adInfo.clickType != 1) {
            view.adRequester.reportAdClick(context, "http://ads.example/", adInfo.adId, adInfo.clickType,
                    adInfo.clickInfo, view.bannerInfo, view.statRecord.sid, view.messageHandler);
        }
        switch (adInfo.clickType) {
            case 0:
                Intent intent = new Intent(context, MobinWINBrowserActivity.class);
                intent.setData(Uri.parse(adInfo.clickUrl));
                // The url becomes the intent's data, which the browser activity loads through
                // getDataString.
                context.startActivity(intent);
                break;
            case 1:
                // Callback handler message 3; the ReportTask carries the number from clickUrl.
                view.callbackHandler.sendMessage(Message.obtain(view.callbackHandler, 3,
                        new ReportTask(context, adInfo.clickUrl)));
                break;
            case 2:
                ApkDownloader.startDownload(context, view.messageHandler, view.adRequester,
                        adInfo.clickUrl, view.bannerInfo, adInfo);
                break;
        }
    }
}
