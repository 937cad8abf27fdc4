package com.tencent.mobwin.ad.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Play statistics of the shown ad. save keeps the record in SharedPreferences "mobwin" so that a
 * later load returns it (to resume timing, or to resend a failed report).
 */
public class AdPlayReporter {
    public int adId;
    public long startTime;
    public long endTime;
    /** Accumulated display time in ms. */
    public long displayTime;
    /** ms from the ad request to the ad's arrival. */
    public int loadTime;
    /** The server's extension field, sent back with the report. */
    public String extra = "";
    public String previousExtra = "";
    public int errorCode;
    public String reportDate = "";
    public String sid = "";
    public String playId = "";

    public static void save(Context context, AdPlayReporter r) {
        SharedPreferences.Editor e = context.getSharedPreferences("mobwin", Context.MODE_PRIVATE).edit();
        e.putInt("play.adId", r.adId);
        e.putLong("play.startTime", r.startTime);
        e.putLong("play.endTime", r.endTime);
        e.putLong("play.displayTime", r.displayTime);
        e.putInt("play.loadTime", r.loadTime);
        e.putString("play.extra", r.extra);
        e.putString("play.previousExtra", r.previousExtra);
        e.putInt("play.errorCode", r.errorCode);
        e.putString("play.reportDate", r.reportDate);
        e.putString("play.sid", r.sid);
        e.putString("play.playId", r.playId);
        e.commit();
    }

    public static AdPlayReporter load(Context context) {
        SharedPreferences p = context.getSharedPreferences("mobwin", Context.MODE_PRIVATE);
        AdPlayReporter r = new AdPlayReporter();
        r.adId = p.getInt("play.adId", 0);
        r.startTime = p.getLong("play.startTime", 0);
        r.endTime = p.getLong("play.endTime", 0);
        r.displayTime = p.getLong("play.displayTime", 0);
        r.loadTime = p.getInt("play.loadTime", 0);
        r.extra = p.getString("play.extra", "");
        r.previousExtra = p.getString("play.previousExtra", "");
        r.errorCode = p.getInt("play.errorCode", 0);
        r.reportDate = p.getString("play.reportDate", "");
        r.sid = p.getString("play.sid", "");
        r.playId = p.getString("play.playId", "");
        return r;
    }
}
