/*
 * Guid record sent back by the activation, app-launch and get-ad answers. AdUtils keeps the stored
 * guid in the form "guid-->version".
 */
package MobWin;

import com.wire.struct.core.Struct;

/**
 * The guid the server hands out: result 1 means ok, version must be positive.
 */
public class UUIDInfo extends Struct {
    public int result;
    public String guid;
    public int version;

    public int getResult() { return result; }

    public String getGuid() { return guid; }

    public int getVersion() { return version; }
}
