package MobWin;

import com.wire.struct.core.Struct;

import java.util.ArrayList;

/**
 * One ad: a is its id, b the display mode (0 text only, 1 full image, 2 image and text), d the main image url,
 * g the ad type (index into SDKConfig.iconUrls). clickType: 0 web page, 1 phone call, 2 APK download; clickUrl is
 * the web address, phone number or APK url.
 */
public class ADInfo extends Struct {
    public int a;
    public int b;
    public String d;
    public int g;
    public String clickInfo;
    public ArrayList<String> texts = new ArrayList<String>();
    public int clickType;
    public String clickUrl;
}
