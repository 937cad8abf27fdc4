/*
 * Reads and writes the persisted guid in private preferences.
 */
package com.tencent.mobwin.ad;

import android.content.Context;

/**
 * Keeps the guid in SharedPreferences "mobwin", stored as "guid-->version".
 */
public final class AdUtils {

    /** The stored guid without its version, or "-" when none is stored. */
    public static String getGuid(Context context) {
        String value = context.getSharedPreferences("mobwin", Context.MODE_PRIVATE).getString("guid", null);
        if (value == null || value.length() == 0) {
            return "-";
        }
        int end = value.indexOf("-->");
        // Example: "abc-->3" gives "abc", and a value without the marker is returned whole.
        return end < 0 ? value : value.substring(0, end);
    }

    public static void storeGuid(Context context, String value) {
        // commit writes synchronously and its success flag is ignored. The caller passes the
        // already joined "guid-->version" text.
        context.getSharedPreferences("mobwin", Context.MODE_PRIVATE).edit().putString("guid", value).commit();
    }
}
