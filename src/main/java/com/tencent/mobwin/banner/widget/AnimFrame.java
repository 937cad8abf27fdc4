/*
 * Holds one animation frame: a bitmap, how long it stays shown, and a link to a following frame.
 */
package com.tencent.mobwin.banner.widget;

import android.graphics.Bitmap;

public class AnimFrame {
    public Bitmap bitmap;
    public int duration;
    public AnimFrame next = null;

    public AnimFrame(Bitmap bitmap, int duration) {
        this.bitmap = bitmap;
        this.duration = duration;
    }
}
