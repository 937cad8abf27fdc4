/*
 * Sent in ReqGetAD and ReqAppLaunch so the server can tell which config and settings the client
 * lacks.
 */
package MobWin;

import com.wire.struct.core.Struct;

/**
 * The versions of the SDK config and the app settings the client holds.
 */
public class SettingVersions extends Struct {
    public long configVersion;
    public long settingsVersion;

    public SettingVersions() {
    }

    /**
     * The config version comes first: new SettingVersions(3, 7) means config 3 and settings 7.
     */
    public SettingVersions(long configVersion, long settingsVersion) {
        this.configVersion = configVersion;
        this.settingsVersion = settingsVersion;
    }

    public void setSettingsVersion(long settingsVersion) { this.settingsVersion = settingsVersion; }

    public void setConfigVersion(long configVersion) { this.configVersion = configVersion; }
}
