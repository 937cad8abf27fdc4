/*
 * Public view that host apps place in a layout. Inflating it from XML builds a BannerAdView, which
 * receives this AdView. The app then registers an AdListener to hear when an ad is shown or fails.
 */
package com.tencent.mobwin;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.tencent.mobwin.ad.BannerAdView;
import com.tencent.mobwin.ad.data.AdDisplaySettings;

/**
 * The ad banner to put in a layout. APP_ID and APP_CHANNEL come from the manifest meta-data.
 */
public class AdView extends RelativeLayout {

    /** Told when an ad is shown or could not be loaded. */
    public interface AdListener {
        void onAdReceived();

        void onAdFailed(int errorCode);
    }

    private AdListener adListener;

    /**
     * The XML constructor. The banner starts with the default background colour, text colour, stat
     * time and alpha from AdDisplaySettings, and is sized to its own content.
     */
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addView(new BannerAdView(context, this, AdDisplaySettings.defaultBackgroundColor,
                AdDisplaySettings.defaultTextColor, AdDisplaySettings.defaultStatTime,
                AdDisplaySettings.defaultAlpha), new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Null until setAdListener is called, so callers must check for null before using it.
     */
    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }
}
