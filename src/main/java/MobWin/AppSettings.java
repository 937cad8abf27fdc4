/*
 * Display settings for the banner, sent back in ResAppLaunch and ResGetAD.
 */
package MobWin;

import com.wire.struct.core.Struct;

/**
 * The app settings the server sends. switchValue below 0 means no server value (the default is used);
 * interval is in seconds, 0 means the default.
 */
public class AppSettings extends Struct {
    public long version;
    /**
     * Preset to -1 so that an instance nobody filled in reads as "no server value".
     */
    public int switchValue = -1;
    public int interval;
    public boolean customDisplay;
    public int backgroundColor;
    public int textColor;
    public int alpha;
    public int statTime;
}
