/*
 * The phone's model, OS version and manufacturer, sent with ad requests and clicks.
 */
package MobWin;

import com.wire.struct.core.Struct;

public class DeviceInfo extends Struct {
    public String model;
    public String osVersion;
    public String manufacturer;
}
