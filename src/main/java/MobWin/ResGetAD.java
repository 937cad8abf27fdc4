package MobWin;

import com.wire.struct.core.Struct;

import java.util.ArrayList;

/**
 * The ads for a request, plus the extension field e and, when they changed, new settings and config.
 */
public class ResGetAD extends Struct {
    public String e = "";
    public ArrayList<ADInfo> ads = new ArrayList<ADInfo>();
    public AppSettings settings;
    public SDKConfig config;
    public UUIDInfo uuidInfo;

    public ArrayList<ADInfo> a() { return ads; }

    public AppSettings b() { return settings; }

    public SDKConfig c() { return config; }
}
