/*
 * Asks the server for ads. Besides user and app it describes where the ad will be shown: the
 * screen's size and density, the current network, the device and the banner's size.
 */
package MobWin;

import com.wire.struct.core.Struct;

public class ReqGetAD extends Struct {
    public UseInfo useInfo;
    public AppInfo appInfo;
    /**
     * The versions the client already holds; ResGetAD carries new settings and config only when
     * they differ from these.
     */
    public SettingVersions settingVersions;
    public int adSize;
    public int adType;
    public ScreenInfo screenInfo;
    public NetworkInfo networkInfo;
    public DeviceInfo deviceInfo;
    public BannerInfo bannerInfo;
    public String uuid;

    public void setUseInfo(UseInfo useInfo) { this.useInfo = useInfo; }

    public void setAppInfo(AppInfo appInfo) { this.appInfo = appInfo; }

    public void setSettingVersions(SettingVersions settingVersions) { this.settingVersions = settingVersions; }

    public void setAdSize(int adSize) { this.adSize = adSize; }

    public void setAdType(int adType) { this.adType = adType; }

    public void setScreenInfo(ScreenInfo screenInfo) { this.screenInfo = screenInfo; }

    public void setNetworkInfo(NetworkInfo networkInfo) { this.networkInfo = networkInfo; }

    public void setDeviceInfo(DeviceInfo deviceInfo) { this.deviceInfo = deviceInfo; }

    public void setUuid(String uuid) { this.uuid = uuid; }

    public UseInfo getUseInfo() { return useInfo; }

    public AppInfo getAppInfo() { return appInfo; }

    public BannerInfo getBannerInfo() { return bannerInfo; }
}
