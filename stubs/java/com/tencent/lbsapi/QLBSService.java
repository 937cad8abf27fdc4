package com.tencent.lbsapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the location service (the real library is not available). It uses the device's
 * LocationManager: a() takes the last known location of any provider and reports through the
 * notification, a(1) when there is one, else a(0); c() returns it as "lat,lon" in UTF-8.
 * b() stops, d() releases, e() and f() have nothing to do here.
 */
public class QLBSService {
    private Context context;
    private final QLBSNotification notification;
    private Location location;

    public QLBSService(Context context, QLBSNotification notification, String appId, String key, String channel) {
        this.context = context;
        this.notification = notification;
    }

    /** Starts: looks up the last known location and reports the result. */
    public void a() {
        location = null;
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            for (String provider : lm.getProviders(false)) {
                location = lm.getLastKnownLocation(provider);
                if (location != null) {
                    break;
                }
            }
        } catch (SecurityException e) {
            // location permission not granted at run time: no location
        }
        notification.a(location != null ? 1 : 0);
    }

    /** Stops: the lookup is done within a(), so there is nothing left running. */
    public void b() {
    }

    /** The location as "lat,lon" in UTF-8, or null when none is known. */
    public byte[] c() {
        if (location == null) {
            return null;
        }
        return (location.getLatitude() + "," + location.getLongitude()).getBytes(StandardCharsets.UTF_8);
    }

    /** Releases the service. */
    public void d() {
        location = null;
        context = null;
    }

    public void e() {
    }

    public void f() {
    }
}
