/*
 * Answer to ReqGetAD. In a new instance settings, config and uuidInfo are null, while extra and
 * ads start empty rather than null.
 */
package MobWin;

import com.wire.struct.core.Struct;

import java.util.ArrayList;

/**
 * The ads for a request, plus the extension field extra and, when they changed, new settings and config.
 */
public class ResGetAD extends Struct {
    public String extra = "";
    public ArrayList<ADInfo> ads = new ArrayList<ADInfo>();
    public AppSettings settings;
    public SDKConfig config;
    public UUIDInfo uuidInfo;

    public ArrayList<ADInfo> getAds() { return ads; }

    public AppSettings getSettings() { return settings; }

    public SDKConfig getConfig() { return config; }
}
