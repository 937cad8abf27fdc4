/*
 * Answer to ReqClickAD; it has no fields, so it only marks success.
 */
package MobWin;

import com.wire.struct.core.Struct;

public class ResClickAD extends Struct {
}
