/*
 * Plain holder of one ad as the server describes it; ResGetAD brings a list of these.
 */
package MobWin;

import com.wire.struct.core.Struct;

import java.util.ArrayList;

/**
 * One ad: displayMode is 0 text only, 1 full image, 2 image and text; adType indexes SDKConfig.iconUrls.
 * clickType: 0 web page, 1 phone call, 2 APK download; clickUrl is the web address, phone number or APK url.
 */
public class ADInfo extends Struct {
    public int adId;
    public int displayMode;
    public String imageUrl;
    public int adType;
    public String clickInfo;
    /**
     * Initialised empty, so a freshly built ADInfo has no texts rather than a null list.
     */
    public ArrayList<String> texts = new ArrayList<String>();
    public int clickType;
    public String clickUrl;
}
