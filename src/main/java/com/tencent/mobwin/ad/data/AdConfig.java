/*
 * Holds the server-sent SDK configuration and app settings as wire structs. load restores them
 * from SharedPreferences, and updateSettings replaces and persists them. Both are stored as Base64
 * of the struct bytes under "config" and "settings". share copies three config values into static
 * fields on every load or config update, so code without an instance can read them through the
 * static getters. Until the first such call, those statics keep their initial 0 and null.
 */
package com.tencent.mobwin.ad.data;

import MobWin.AppSettings;
import MobWin.SDKConfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.wire.struct.core.Struct;
import com.wire.struct.core.StructInputStream;

/**
 * The SDK configuration and the app settings sent by the server, kept encoded in SharedPreferences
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

    private SDKConfig config = new SDKConfig();
    private AppSettings settings = new AppSettings();

    public AdConfig() {
        // These defaults hold until load decodes a stored config over them or updateSettings
        // replaces the whole object.
        config.refreshMode = 2;
        // 2 * 1024 * 1024 is 2,097,152 bytes.
        config.cacheLimit = 2 * 1024 * 1024; // bytes
        config.maxAdViews = 3;
        config.minSizeRatio = 0.8f;
    }

    public void load(Context context) {
        SharedPreferences p = context.getSharedPreferences("mobwin_config", Context.MODE_PRIVATE);
        // Each record is read on its own, so a missing key leaves that struct at its defaults
        // while the other may still be restored.
        read(p.getString("config", null), config);
        read(p.getString("settings", null), settings);
        // share runs even when nothing was stored, which copies the constructor's config values
        // into the statics.
        share();
    }

    /** Decodes a record kept by this package into struct; a missing one leaves it as it is. */
    static void read(String stored, Struct struct) {
        if (stored != null) {
            // The Base64.DEFAULT flag matches the one used when writing in updateSettings and
            // AdPlayReporter.save; reading back depends on the two staying the same.
            struct.readFrom(new StructInputStream(Base64.decode(stored, Base64.DEFAULT)));
        }
    }

    private void share() {
        linkMode = config.linkMode;
        browserResUrl = config.browserResUrl;
        bannerResUrl = config.bannerResUrl;
    }

    /** Takes what is given (either may be null) and saves it. */
    public void updateSettings(Context context, SDKConfig config, AppSettings settings) {
        SharedPreferences.Editor e = context.getSharedPreferences("mobwin_config", Context.MODE_PRIVATE).edit();
        if (config != null) {
            this.config = config;
            e.putString("config", Base64.encodeToString(config.toByteArray(), Base64.DEFAULT));
            // share follows the assignment, so the static getters report the new config right
            // away.
            share();
        }
        if (settings != null) {
            this.settings = settings;
            e.putString("settings", Base64.encodeToString(settings.toByteArray(), Base64.DEFAULT));
        }
        // commit writes synchronously on the calling thread, and both records go into this one
        // edit.
        e.commit();
    }

    public long getSdkConfigVersion() {
        return config.version;
    }

    public long getAppConfigVersion() {
        return settings.version;
    }

    /** The icon url for an ad type, or null when the configuration has none. */
    public String getIconUrl(int adType) {
        // The bounds check returns null instead of throwing: with three icon urls, adType 3 or -1
        // gives null.
        return adType >= 0 && adType < config.iconUrls.size() ? config.iconUrls.get(adType) : null;
    }

    public int getCacheLimit() {
        return config.cacheLimit;
    }

    public int getMaxAdViews() {
        return config.maxAdViews;
    }

    public float getMinSizeRatio() {
        return config.minSizeRatio;
    }

    public int getRefreshMode() {
        return config.refreshMode;
    }

    public Setting getSwitchSetting() {
        // Only a negative switchValue counts as unset: -1 gives useDefault true, while 0 gives
        // useDefault false with value 0.
        return new Setting(settings.switchValue < 0, settings.switchValue);
    }

    public Setting getIntervalSetting() {
        // Here zero also counts as unset: an interval of 0 or -5 gives useDefault true, and 30
        // gives false with value 30.
        return new Setting(settings.interval <= 0, settings.interval);
    }

    public boolean useDefaultDisplay() {
        // The flag is inverted: customDisplay false means the default display is used.
        return !settings.customDisplay;
    }

    public int getAlpha() {
        return settings.alpha;
    }

    public int getBackgroundColor() {
        return settings.backgroundColor;
    }

    public int getStatTime() {
        return settings.statTime;
    }

    public int getTextColor() {
        return settings.textColor;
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
