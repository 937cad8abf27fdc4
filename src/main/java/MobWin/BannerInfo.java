package MobWin;

import com.wire.struct.core.Struct;

/**
 * The banner's width, height and visibility (1 visible, 0 not).
 */
public class BannerInfo extends Struct {
    public int width;
    public int height;
    public byte visibility;

    public void setWidth(int width) { this.width = width; }

    public void setHeight(int height) { this.height = height; }

    public void setVisibility(byte visibility) { this.visibility = visibility; }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    public byte getVisibility() { return visibility; }
}
