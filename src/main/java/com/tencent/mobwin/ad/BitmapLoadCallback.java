/*
 * Listens to the image loader of an AdMessageHandler. When the loader reports frame index -1, it
 * copies the loader's linked frames into a new list on the owner view's ad data and posts an
 * ApplyFramesTask to the handler.
 */
package com.tencent.mobwin.ad;

import com.tencent.mobwin.banner.widget.AnimFrame;
import com.tencent.mobwin.banner.widget.StatusListener;

import java.util.ArrayList;

class BitmapLoadCallback implements StatusListener
{
    final AdMessageHandler owner;

    BitmapLoadCallback(AdMessageHandler asynhandler)
    {
        owner = asynhandler;
    }

    public void onStatusChanged(boolean status, int frameIndex)
    {
        if (frameIndex == -1) {
            // The list is replaced, not appended to; each copy shares the loader's bitmap and
            // takes its duration.
            owner.view.adData.frames = new ArrayList<AnimFrame>();
            AnimFrame frame = owner.imageLoader.getFirstFrame();
            for (int i = 0; i < owner.imageLoader.getFrameCount(); i++) {
                owner.view.adData.frames.add(new AnimFrame(frame.bitmap, frame.duration));
                frame = frame.next;
            }
            owner.post(new ApplyFramesTask(this));
        }
    }
}
