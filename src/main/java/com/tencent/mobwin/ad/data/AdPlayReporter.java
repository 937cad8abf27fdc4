/*
 * A wire struct for one ad's play statistics, with static helpers that persist a single record
 * under the key "play". Each save overwrites the previous record, and load decodes it through
 * AdConfig.read.
 */
package com.tencent.mobwin.ad.data;

import android.content.Context;
import android.util.Base64;

import com.wire.struct.core.Struct;

/**
 * Play statistics of the shown ad. save keeps the record, encoded, in SharedPreferences "mobwin" so
 * that a later load returns it (to resume timing, or to resend a failed report).
 */
public class AdPlayReporter extends Struct {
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
        // The whole record is serialized now, so changes made to r after this call are not stored
        // until the next save.
        context.getSharedPreferences("mobwin", Context.MODE_PRIVATE).edit()
                .putString("play", Base64.encodeToString(r.toByteArray(), Base64.DEFAULT)).commit();
    }

    public static AdPlayReporter load(Context context) {
        AdPlayReporter r = new AdPlayReporter();
        // With nothing stored, the returned record keeps its field defaults: zero numbers and
        // empty strings.
        AdConfig.read(context.getSharedPreferences("mobwin", Context.MODE_PRIVATE).getString("play", null), r);
        return r;
    }
}
