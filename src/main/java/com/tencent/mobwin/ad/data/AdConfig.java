package com.tencent.mobwin.ad.data;

import MobWin.AppSettings;
import MobWin.SDKConfig;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

/**
 * The SDK configuration and the app settings sent by the server, kept in SharedPreferences
 * "mobwin_config". Until the server sends them, the defaults let ads run.
 */
public class AdConfig {

    /** A server setting: useDefault is true when the server gave no value. */
    public static class Setting {
        public boolean useDefault;
        public int value;

        Setting(boolean useDefault, int value) {
            this.useDefault = useDefault;
            this.value = value;
        }
    }

    private static int linkMode = 0;
    private static String browserResUrl = null;
    private static String bannerResUrl = null;

    private long sdkConfigVersion = 0;
    private long appConfigVersion = 0;
    private int refreshMode = 2;
    private int cacheLimit = 2 * 1024 * 1024; // bytes
    private int maxAdViews = 3;
    private float minSizeRatio = 0.8f;
    private ArrayList<String> iconUrls = new ArrayList<String>();
    private Setting switchSetting = new Setting(true, 0);
    private Setting intervalSetting = new Setting(true, 0);
    private boolean customDisplay = false;
    private int backgroundColor;
    private int textColor;
    private int alpha;
    private int statTime;

    public void load(Context context) {
        SharedPreferences p = context.getSharedPreferences("mobwin_config", Context.MODE_PRIVATE);
        sdkConfigVersion = p.getLong("sdkConfigVersion", sdkConfigVersion);
        appConfigVersion = p.getLong("appConfigVersion", appConfigVersion);
        refreshMode = p.getInt("refreshMode", refreshMode);
        cacheLimit = p.getInt("cacheLimit", cacheLimit);
        maxAdViews = p.getInt("maxAdViews", maxAdViews);
        minSizeRatio = p.getFloat("minSizeRatio", minSizeRatio);
        linkMode = p.getInt("linkMode", linkMode);
        browserResUrl = p.getString("browserResUrl", browserResUrl);
        bannerResUrl = p.getString("bannerResUrl", bannerResUrl);
        iconUrls = new ArrayList<String>();
        for (int i = 0, n = p.getInt("iconCount", 0); i < n; i++) {
            iconUrls.add(p.getString("icon" + i, null));
        }
        switchSetting = new Setting(p.getBoolean("switchDefault", true), p.getInt("switchValue", 0));
        intervalSetting = new Setting(p.getBoolean("intervalDefault", true), p.getInt("intervalValue", 0));
        customDisplay = p.getBoolean("customDisplay", customDisplay);
        backgroundColor = p.getInt("backgroundColor", backgroundColor);
        textColor = p.getInt("textColor", textColor);
        alpha = p.getInt("alpha", alpha);
        statTime = p.getInt("statTime", statTime);
    }

    /** Takes what is given (either may be null) and saves everything. */
    public void updateSettings(Context context, SDKConfig config, AppSettings settings) {
        if (config != null) {
            sdkConfigVersion = config.version;
            refreshMode = config.refreshMode;
            cacheLimit = config.cacheLimit;
            maxAdViews = config.maxAdViews;
            minSizeRatio = config.minSizeRatio;
            linkMode = config.linkMode;
            browserResUrl = config.browserResUrl;
            bannerResUrl = config.bannerResUrl;
            iconUrls = config.iconUrls != null ? config.iconUrls : new ArrayList<String>();
        }
        if (settings != null) {
            appConfigVersion = settings.version;
            switchSetting = new Setting(settings.switchValue < 0, settings.switchValue);
            intervalSetting = new Setting(settings.interval <= 0, settings.interval);
            customDisplay = settings.customDisplay;
            backgroundColor = settings.backgroundColor;
            textColor = settings.textColor;
            alpha = settings.alpha;
            statTime = settings.statTime;
        }
        SharedPreferences.Editor e = context.getSharedPreferences("mobwin_config", Context.MODE_PRIVATE).edit();
        e.putLong("sdkConfigVersion", sdkConfigVersion);
        e.putLong("appConfigVersion", appConfigVersion);
        e.putInt("refreshMode", refreshMode);
        e.putInt("cacheLimit", cacheLimit);
        e.putInt("maxAdViews", maxAdViews);
        e.putFloat("minSizeRatio", minSizeRatio);
        e.putInt("linkMode", linkMode);
        e.putString("browserResUrl", browserResUrl);
        e.putString("bannerResUrl", bannerResUrl);
        e.putInt("iconCount", iconUrls.size());
        for (int i = 0; i < iconUrls.size(); i++) {
            e.putString("icon" + i, iconUrls.get(i));
        }
        e.putBoolean("switchDefault", switchSetting.useDefault);
        e.putInt("switchValue", switchSetting.value);
        e.putBoolean("intervalDefault", intervalSetting.useDefault);
        e.putInt("intervalValue", intervalSetting.value);
        e.putBoolean("customDisplay", customDisplay);
        e.putInt("backgroundColor", backgroundColor);
        e.putInt("textColor", textColor);
        e.putInt("alpha", alpha);
        e.putInt("statTime", statTime);
        e.commit();
    }

    public long getSdkConfigVersion() {
        return sdkConfigVersion;
    }

    public long getAppConfigVersion() {
        return appConfigVersion;
    }

    /** The icon url for an ad type, or null when the configuration has none. */
    public String getIconUrl(int adType) {
        return adType >= 0 && adType < iconUrls.size() ? iconUrls.get(adType) : null;
    }

    public int getCacheLimit() {
        return cacheLimit;
    }

    public int getMaxAdViews() {
        return maxAdViews;
    }

    public float getMinSizeRatio() {
        return minSizeRatio;
    }

    public int getRefreshMode() {
        return refreshMode;
    }

    public Setting getSwitchSetting() {
        return switchSetting;
    }

    public Setting getIntervalSetting() {
        return intervalSetting;
    }

    public boolean useDefaultDisplay() {
        return !customDisplay;
    }

    public int getAlpha() {
        return alpha;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getStatTime() {
        return statTime;
    }

    public int getTextColor() {
        return textColor;
    }

    public static int getLinkMode() {
        return linkMode;
    }

    public static String getBrowserResUrl() {
        return browserResUrl;
    }

    public static String getBannerResUrl() {
        return bannerResUrl;
    }
}
