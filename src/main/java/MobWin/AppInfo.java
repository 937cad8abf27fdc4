/*
 * Identifies the host app in every request: ReqActivateApp, ReqAppLaunch, ReqGetAD, ReqClickAD and
 * ReqReportAdPlayInfo all carry one.
 */
package MobWin;

import com.wire.struct.core.Struct;

/**
 * The host app: its id, channel, ad id, SDK version, package name and test mode.
 */
public class AppInfo extends Struct {
    public String appId;
    public String channel;
    public String adId;
    public String sdkVersion;
    public String packageName;
    public boolean testMode;
}
