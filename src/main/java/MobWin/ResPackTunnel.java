/*
 * Counterpart of ReqPackTunnel for the way back; data carries the encrypted inner response.
 */
package MobWin;

import com.wire.struct.core.Struct;

/**
 * The tunnel a response travels in: data is the encrypted response.
 */
public class ResPackTunnel extends Struct {
    public byte[] data;

    public byte[] getData() { return data; }
}
