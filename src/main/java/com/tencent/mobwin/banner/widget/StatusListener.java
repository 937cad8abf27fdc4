package com.tencent.mobwin.banner.widget;

/**
 * Receives the decoder's status and the index of the frame just decoded, -1 once decoding is done.
 */
public interface StatusListener {
    void onStatusChanged(boolean status, int frameIndex);
}
