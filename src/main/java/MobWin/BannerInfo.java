package MobWin;

import com.wire.struct.core.Struct;

/**
 * The banner's width, height and visibility (d: 1 visible, 0 not).
 */
public class BannerInfo extends Struct {
    public int width;
    public int height;
    public byte d;

    public void a(int width) { this.width = width; }

    public void b(int height) { this.height = height; }

    public void a(byte visibility) { this.d = visibility; }

    public int a() { return width; }

    public int b() { return height; }

    public byte c() { return d; }
}
