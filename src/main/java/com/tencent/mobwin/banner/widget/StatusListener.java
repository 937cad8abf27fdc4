package com.tencent.mobwin.banner.widget;

/**
 * Receives the playing flag and current song index on each change.
 */
public interface StatusListener {
    void onStatusChanged(boolean isPlaying, int currentSongIndex);
}
