/*
 * Runnable posted once an ad's GIF frames are ready; it swaps the banner to the new ad, but only
 * while the owning view is not marked detached.
 */
package com.tencent.mobwin.ad;

/**
 * Shows the ad once its GIF frames are decoded, as AdMessageHandler does for a bitmap.
 */
class ApplyFramesTask implements Runnable {
    final BitmapLoadCallback callback;

    ApplyFramesTask(BitmapLoadCallback callback) {
        this.callback = callback;
    }

    public void run() {
        if (!callback.owner.view.detached)
            callback.owner.view.switchAd();
    }
}
