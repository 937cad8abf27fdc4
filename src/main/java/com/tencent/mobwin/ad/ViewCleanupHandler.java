/*
 * Handles two messages for a BannerAdView on its looper's thread. Message 1 clears queued 1s on
 * the view's timerHandler and requests a new ad unless the size is too small or the view is
 * configured manually. Message 2 clears queued 2s, recycles the previous ad's still image and
 * animation frames, then removes and releases the previous child view. Null messages and other
 * codes do nothing; exceptions are printed, not thrown.
 */
package com.tencent.mobwin.ad;

import android.os.Handler;
import android.os.Message;

import com.tencent.mobwin.banner.widget.AnimFrame;

class ViewCleanupHandler extends Handler
{
    final BannerAdView owner;

    ViewCleanupHandler(BannerAdView adView)
    {
        owner = adView;
    }

    public void handleMessage(Message msg)
    {
        if(msg != null) {
            try {
                switch(msg.what) {
                    case 1:
                        // Drops other queued 1 messages on timerHandler so that only this one
                        // leads to a request.
                        owner.timerHandler.removeMessages(1);
                        if ( !BannerAdView.sizeTooSmall && !owner.manualConfig ) {
                            owner.requestAd();
                        }
                        break;
                    case 2:
                        // release the previous ad's bitmaps and view
                        owner.timerHandler.removeMessages(2);
                        if (owner.previousAdData != null) {
                            if (owner.previousAdData.image != null) {
                                owner.previousAdData.image.recycle();
                                owner.previousAdData.image = null;
                            }
                            // Frame recycling has its own catch, so a failure there still lets the
                            // previous view be removed below.
                            try {
                                if (owner.previousAdData.frames != null) {
                                    for (int i = 0; i < owner.previousAdData.frames.size(); ++i) {
                                        AnimFrame frame = owner.previousAdData.frames.get(i);
                                        // A recycled bitmap can no longer be drawn, which is why
                                        // the previous view is taken out in this same message.
                                        frame.bitmap.recycle();
                                        frame.bitmap = null;
                                    }
                                    owner.previousAdData.frames.clear();
                                    owner.previousAdData.frames = null;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // The view is detached before release and then dropped, so a later message
                        // 2 finds nothing to clean.
                        if (owner.previousView != null) {
                            owner.removeView(owner.previousView);
                            owner.previousView.release();
                            owner.previousView = null;
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
