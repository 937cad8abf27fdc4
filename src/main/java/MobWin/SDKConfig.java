/*
 * SDK-wide config from the server. It is versioned, so the client can report which one it holds
 * through SettingVersions.configVersion.
 */
package MobWin;

import com.wire.struct.core.Struct;

import java.util.ArrayList;

/**
 * The SDK config the server sends; iconUrls is indexed by the ad type.
 */
public class SDKConfig extends Struct {
    public long version;
    public int refreshMode;
    public int cacheLimit;
    public int maxAdViews;
    public float minSizeRatio;
    public int linkMode;
    public String browserResUrl;
    public String bannerResUrl;
    /**
     * Empty, not null, in a new instance.
     */
    public ArrayList<String> iconUrls = new ArrayList<String>();
}
