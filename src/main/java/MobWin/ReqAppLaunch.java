/*
 * Sent when the host app launches. settingVersions tells the server which config and settings the
 * client already holds, and ResAppLaunch answers with the guid record, config and settings.
 */
package MobWin;

import com.wire.struct.core.Struct;

public class ReqAppLaunch extends Struct {
    public UseInfo useInfo;
    public AppInfo appInfo;
    public String uuid;
    public SettingVersions settingVersions;

    public void setUseInfo(UseInfo useInfo) { this.useInfo = useInfo; }

    public void setAppInfo(AppInfo appInfo) { this.appInfo = appInfo; }

    public void setUuid(String uuid) { this.uuid = uuid; }

    public UseInfo getUseInfo() { return useInfo; }

    public AppInfo getAppInfo() { return appInfo; }
}
