package com.tencent.mobwin.banner.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Stand-in for the GIF decoder: no served package decodes GIF frames on Android, and a full
 * decoder would outgrow its callers. It decodes the first frame with BitmapFactory and shows it as
 * a one-frame animation.
 */
public class ImageLoader {
    private static final int FRAME_DURATION = 100; // ms

    private Bitmap image;
    private StatusListener listener;
    private AnimFrame firstFrame;
    private int frameCount;

    /** Throws when the data cannot be decoded. */
    public ImageLoader(byte[] data, StatusListener listener) {
        image = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (image == null) {
            throw new IllegalArgumentException("cannot decode image");
        }
        this.listener = listener;
    }

    /** Makes the frames, then tells the listener that decoding is done (index -1). */
    public void run() {
        firstFrame = new AnimFrame(image, FRAME_DURATION);
        frameCount = 1;
        listener.onStatusChanged(false, -1);
    }

    public AnimFrame getFirstFrame() {
        return firstFrame;
    }

    public int getFrameCount() {
        return frameCount;
    }

    /** Drops the decoder's references; the frames handed out stay valid. */
    public void finish() {
        image = null;
        listener = null;
        firstFrame = null;
        frameCount = 0;
    }
}
