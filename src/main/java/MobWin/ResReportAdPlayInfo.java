/*
 * Answer to ReqReportAdPlayInfo; it carries no fields.
 */
package MobWin;

import com.wire.struct.core.Struct;

public class ResReportAdPlayInfo extends Struct {
}
