/*
 * Answer to ReqActivateApp; it holds only the guid record the server hands out.
 */
package MobWin;

import com.wire.struct.core.Struct;

public class ResActivateApp extends Struct {
    public UUIDInfo uuidInfo;
}
