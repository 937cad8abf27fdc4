/*
 * A mutable holder filled in as an ad's parts arrive: first the server's ADInfo, then the decoded
 * images or GIF frames and the text lines. Its public fields stay null or false until something
 * sets them.
 */
package com.tencent.mobwin.ad.data;

import MobWin.ADInfo;

import android.graphics.Bitmap;

import com.tencent.mobwin.banner.widget.AnimFrame;

import java.util.ArrayList;
import java.util.List;

/**
 * One ad as it is shown: the server's ADInfo with its loaded images, GIF frames and text lines.
 */
public class AdData {
    public ADInfo adInfo;
    /** Set once this ad's play data was sent. */
    public boolean reported;
    /** The main image: the whole banner in mode 1, the left icon in mode 2. */
    public Bitmap image;
    /** The ad-type icon. */
    public Bitmap iconImage;
    public ArrayList<AnimFrame> frames;
    public TextInfo textInfo;

    /** The ad's text lines; mode is the ad's display mode (0 title plus cycling lines, 2 all lines cycle). */
    public static class TextInfo {
        public List<CharSequence> lines = new ArrayList<CharSequence>();
        public int mode;

        public TextInfo(ADInfo info) {
            // A null texts list leaves lines empty instead of failing.
            if (info.texts != null) {
                lines.addAll(info.texts);
            }
            mode = info.displayMode;
        }
    }
}
