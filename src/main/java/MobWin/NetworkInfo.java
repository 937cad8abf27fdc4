/*
 * Sent inside each ReqGetAD to describe the connection the request goes over.
 */
package MobWin;

import com.wire.struct.core.Struct;

/**
 * The active network: type is a ConnectivityManager TYPE_* value, -1 when there is none.
 */
public class NetworkInfo extends Struct {
    public int type;
    public String typeName;
}
