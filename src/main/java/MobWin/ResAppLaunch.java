/*
 * Answer to ReqAppLaunch: guid record, SDK config, app settings and test-mode flag.
 */
package MobWin;

import com.wire.struct.core.Struct;

public class ResAppLaunch extends Struct {
    public UUIDInfo uuidInfo;
    public SDKConfig config;
    public AppSettings settings;
    public boolean testMode;
}
