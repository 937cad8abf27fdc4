/*
 * Handles messages for a BannerAdView while it is attached. Message 3 reports a call click for the
 * current ad through the view's requester and then runs the ReportTask carried in the message.
 * Other codes, and any message after the view is detached, are ignored; exceptions are printed,
 * not thrown.
 */
package com.tencent.mobwin.ad;

import android.os.Handler;
import android.os.Message;

import com.tencent.mobwin.util.ReportTask;

class CallReportHandler extends Handler
{
    final BannerAdView owner;

    CallReportHandler(BannerAdView adView)
    {
        owner = adView;
    }

    public void handleMessage(Message msg)
    {
        if (!owner.detached) {
            try {
                switch (msg.what) {
                    case 3:
                        // 上报电话
                        String sid = "";
                        if ( owner.statRecord != null ) {
                            sid = owner.statRecord.sid;
                        }
                        if ( owner.adData != null ) {
                            if(owner.adData.adInfo != null){
                                AdLog.error( "Tracer","电话上报了" );
                                // Click type 1 is sent with the stat record's sid, or an empty sid
                                // when there is no record. Without ad info no report is sent, but
                                // the task below still runs.
                                owner.adRequester.reportAdClick( owner.getContext(), "http://adserver.example/", 
                                                                owner.adData.adInfo.adId, 1, owner.adData.adInfo.clickInfo,
                                                                owner.bannerInfo, sid,
                                                                owner.messageHandler);
                            } 
                        }
                        // msg.obj must be a ReportTask; anything else throws here and is caught
                        // below.
                        ReportTask task = (ReportTask) msg.obj;
                        task.execute();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
