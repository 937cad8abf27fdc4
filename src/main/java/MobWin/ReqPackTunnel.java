/*
 * Outer envelope of every request: the inner request struct travels encrypted in data, while
 * platform and version sit beside it unencrypted.
 */
package MobWin;

import com.wire.struct.core.Struct;

/**
 * The tunnel a request travels in: data is the encrypted request, codecType -1 when encryption failed.
 */
public class ReqPackTunnel extends Struct {
    public String platform;
    public String version;
    /**
     * AdCrypto output: a 16-byte IV followed by the AES cipher text.
     */
    public byte[] data;
    public byte codecType;

    public void setPlatform(String platform) { this.platform = platform; }

    public void setVersion(String version) { this.version = version; }

    public void setData(byte[] data) { this.data = data; }

    public void setCodecType(byte codecType) { this.codecType = codecType; }
}
