/*
 * Process-wide display values held in one lazily created instance. The static defaults are copied
 * into the instance fields only when that instance is constructed, so changing a default
 * afterwards leaves the existing instance as it is.
 */
package com.tencent.mobwin.ad.data;

import android.graphics.Color;

/**
 * Colours and timing of the banners, shared by all of them. The defaults are what the app passed
 * in; the server's display settings replace the instance values.
 */
public class AdDisplaySettings {
    public static int defaultBackgroundColor = Color.BLACK;
    public static int defaultAlpha = 255;
    public static int defaultTextColor = Color.WHITE;
    public static int defaultStatTime = 0;

    private static AdDisplaySettings instance;

    public int backgroundColor = defaultBackgroundColor;
    public int alpha = defaultAlpha;
    public int textColor = defaultTextColor;
    public int statTime = defaultStatTime;

    public static synchronized AdDisplaySettings getInstance() {
        // The synchronized getter ensures that threads racing on the first call still share a
        // single instance.
        if (instance == null) {
            instance = new AdDisplaySettings();
        }
        return instance;
    }
}
