/*
 * Holds a phone number and, when executed, opens the dialer with it filled in; ACTION_DIAL leaves
 * placing the call to the user.
 */
package com.tencent.mobwin.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * What follows the report of a phone-call click: opens the dialer with the ad's number.
 */
public class ReportTask {
    private final Context context;
    private final String number;

    public ReportTask(Context context, String number) {
        this.context = context;
        this.number = number;
    }

    public void execute() {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
