/*
 * Identifies the user in every request and carries the last known location bytes.
 */
package MobWin;

import com.wire.struct.core.Struct;

/**
 * Who uses the SDK: guid, device id and the cached location data.
 */
public class UseInfo extends Struct {
    public String guid;
    public String imei;
    public byte[] lbsData;
}
