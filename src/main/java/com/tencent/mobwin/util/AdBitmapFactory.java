/*
 * Static helpers that make the banner's plain background bitmap and scale images to the banner
 * height.
 */
package com.tencent.mobwin.util;

import android.graphics.Bitmap;

/**
 * Bitmaps for the banner: the plain background and scaled images.
 */
public class AdBitmapFactory {

    /** A width x height bitmap filled with color at the given alpha (0-255). */
    public static Bitmap createBackground(int width, int height, int color, int alpha) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The alpha argument replaces the colour's own top byte: color 0x80FF0000 with alpha 255
        // fills with 0xFFFF0000.
        bitmap.eraseColor((alpha << 24) | (color & 0xFFFFFF));
        return bitmap;
    }

    /** The bitmap scaled to the given height, keeping its aspect ratio. */
    public static Bitmap scale(Bitmap bitmap, int height) {
        // Integer arithmetic truncates: a 300x100 bitmap scaled to height 50 gets width 150, and a
        // 100x3 bitmap gets 1666.
        int width = bitmap.getWidth() * height / bitmap.getHeight();
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
