/*
 * Drives a FrameAnimationView: each message 0 shows the frame at the view's current index, then
 * calls nextFrame, which advances the index and queues the next message. It clears queued messages
 * and stops when the frames are null, when the index is -1 (no frames set yet), or when the index
 * is past the end and the view does not repeat or has no frames.
 */
package com.tencent.mobwin.banner.widget;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

class FrameAnimHandler extends Handler {
    final FrameAnimationView owner;

    FrameAnimHandler(FrameAnimationView owner) {
        this.owner = owner;
    }

    public void handleMessage(Message msg) {
        if (owner.frames == null) {
            removeMessages(0);
            return;
        }
        if (owner.index == -1) {
            removeMessages(0);
            return;
        }
        // Past the end, a non-repeating view stops. A repeating one wraps to 0 unless it has no
        // frames.
        if (owner.index >= owner.frames.size()) {
            if (!owner.isRepeat()) {
                removeMessages(0);
                return;
            } else {
                if (owner.frames.size() == 0) {
                    removeMessages(0);
                    return;
                }
                owner.index = 0;
            }

        }
        // frames holds the bitmaps that setFrames took from each AnimFrame, hence the cast to
        // Bitmap.
        owner.setImageBitmap((Bitmap) owner.frames.get(owner.index));
        owner.invalidate();
        owner.nextFrame();
    }
}
