/*
 * Click report built when a shown ad is clicked. It says who clicked, in which app, which ad and
 * how (clickInfo), the banner's size and visibility, and the device, alongside the session id sid
 * and the uuid.
 */
package MobWin;

import com.wire.struct.core.Struct;

public class ReqClickAD extends Struct {
    public UseInfo useInfo;
    public AppInfo appInfo;
    public String sid;
    public ADClickInfo clickInfo;
    public BannerInfo bannerInfo;
    public DeviceInfo deviceInfo;
    public String uuid;

    public void setUseInfo(UseInfo useInfo) { this.useInfo = useInfo; }

    public void setAppInfo(AppInfo appInfo) { this.appInfo = appInfo; }

    public void setSid(String sid) { this.sid = sid; }

    public void setClickInfo(ADClickInfo clickInfo) { this.clickInfo = clickInfo; }

    public void setDeviceInfo(DeviceInfo deviceInfo) { this.deviceInfo = deviceInfo; }

    public void setUuid(String uuid) { this.uuid = uuid; }

    public UseInfo getUseInfo() { return useInfo; }

    public AppInfo getAppInfo() { return appInfo; }

    public ADClickInfo getClickInfo() { return clickInfo; }

    public BannerInfo getBannerInfo() { return bannerInfo; }
}
