/*
 * Carries a click on one ad to the server inside ReqClickAD: the ad's id, its clickInfo and its
 * clickType, with the meanings given in ADInfo.
 */
package MobWin;

import com.wire.struct.core.Struct;

public class ADClickInfo extends Struct {
    public int adId;
    public String clickInfo;
    public int clickType;

    public void setAdId(int adId) { this.adId = adId; }

    public void setClickInfo(String clickInfo) { this.clickInfo = clickInfo; }

    public void setClickType(int clickType) { this.clickType = clickType; }

    public int getAdId() { return adId; }

    public int getClickType() { return clickType; }
}
