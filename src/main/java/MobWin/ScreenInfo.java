/*
 * Screen width, height and density in dpi, sent with every ReqGetAD.
 */
package MobWin;

import com.wire.struct.core.Struct;

public class ScreenInfo extends Struct {
    public int width;
    public int height;
    public int densityDpi;
}
