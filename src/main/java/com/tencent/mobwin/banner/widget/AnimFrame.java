package com.tencent.mobwin.banner.widget;

import android.graphics.Bitmap;

/**
 * One frame: its bitmap and how long it shows, in milliseconds.
 */
public class AnimFrame {
    public Bitmap bitmap;
    public int duration;
    public AnimFrame next = null;

    public AnimFrame(Bitmap bp, int d) {
        this.bitmap = bp;
        this.duration = d;
    }
}
