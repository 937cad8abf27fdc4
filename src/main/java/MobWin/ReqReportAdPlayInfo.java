/*
 * Play report for a single ad: which ad (adId), in which banner (bannerInfo), when (reportTime)
 * and for how long. It carries user, app and uuid as the other requests do.
 */
package MobWin;

import com.wire.struct.core.Struct;

/**
 * One ad's play report: duration in seconds, reportTime as "yyyy-MM-dd HH:mm:ss".
 */
public class ReqReportAdPlayInfo extends Struct {
    public UseInfo useInfo;
    public AppInfo appInfo;
    public int state;
    public int duration;
    public String extraInfo;
    public int adId;
    public BannerInfo bannerInfo;
    public int resultCode;
    public String sid;
    public String playId;
    public String reportTime;
    public String uuid;

    public void setUseInfo(UseInfo useInfo) { this.useInfo = useInfo; }

    public void setAppInfo(AppInfo appInfo) { this.appInfo = appInfo; }

    public void setUuid(String uuid) { this.uuid = uuid; }

    public UseInfo getUseInfo() { return useInfo; }

    public AppInfo getAppInfo() { return appInfo; }

    public int getAdId() { return adId; }

    public BannerInfo getBannerInfo() { return bannerInfo; }
}
