package com.tencent.mobwin.banner.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.tencent.mobwin.ad.AdLog;

import java.util.ArrayList;

/**
 * Shows a list of bitmaps one after another, each for its own duration in milliseconds. frames and
 * durations are parallel lists of equal size.
 */
public class FrameAnimationView extends ImageView {
    ArrayList frames;
    int index = -1;
    private ArrayList durations;
    private Animation.AnimationListener listener;
    private boolean repeat = true;
    private long lastFrameTime = 0;
    private Context context;

    public FrameAnimationView(Context context) {
        super(context);
        this.context = context;
    }

    private Handler handler = new FrameAnimHandler(this);

    // Moves to the next frame once the current frame's duration has passed.
    final void nextFrame() {
        long now = System.currentTimeMillis();
        if (now - lastFrameTime >= getCurrentDuration()) {
            // The handler has just shown the frame at index, which stays for its own duration.
            int shown = getCurrentDuration();
            index++;
            if (index >= frames.size()) {
                // Past the last frame the index always returns to 0. A repeating view goes on from
                // there; a non-repeating one stops and notifies the listener.
                if (!isRepeat()) {
                    handler.removeMessages(0);
                    index = 0;
                    if (listener != null) {
                        listener.onAnimationEnd(null);
                    }
                    return;
                }
                index = 0;
            }
            // Messages are posted only here and in start. The handler shows the frame at index and
            // then calls back into this method.
            handler.sendEmptyMessageDelayed(0, shown);
            lastFrameTime = now - (now - lastFrameTime - shown);
        }

    }

    private int getCurrentDuration() {
        // An index past the end of durations counts as 0 ms.
        return index < durations.size() ? ((Integer) durations.get(index)).intValue()
                : 0;
    }

    public void setFrames(ArrayList frames) {
        // New lists are built each time, so later changes to the caller's list have no effect. The
        // bitmaps are shared with the AnimFrame objects.
        this.frames = new ArrayList();
        this.durations = new ArrayList();
        for (int i = 0; i < frames.size(); i++) {
            AnimFrame frame = (AnimFrame) frames.get(i);
            durations.add(frame.duration);
            this.frames.add(frame.bitmap);
        }
        index = 0;
        if (this.frames.size() > 0)
            setImageBitmap((Bitmap) this.frames.get(0));
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    public boolean isRepeat() {
        return this.repeat;
    }

    public void start() {
        // setFrames must run first; otherwise start only logs.
        if (frames == null || durations == null || frames.size() != durations.size()) {
            AdLog.log("data", "start error");
            return;
        }
        if (listener != null)
            listener.onAnimationStart(null);
        // The handler shows the frame at index at once; nextFrame keeps it for its duration.
        handler.sendEmptyMessage(0);
    }

    public void stop() {
        handler.removeMessages(0);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pending messages are removed before the bitmaps are recycled. frames is set to null so
        // the handler drops any message still delivered. setFrames must run again before another
        // start.
        stop();
        if (frames != null) {
            for (int i = 0; i < frames.size(); i++) {
                ((Bitmap) frames.get(i)).recycle();
            }
            frames.clear();
            frames = null;
        }
        listener = null;
        context = null;
        super.onDetachedFromWindow();
    }

}
