/*
 * Advances a banner's text lines on a timer. Each message 1 moves the banner's shared line index
 * forward, wraps it according to the text mode, shows that line in the banner's text switcher and
 * queues the next switch.
 */
package com.tencent.mobwin.banner.widget;

import android.os.Handler;
import android.os.Message;

class BannerTextHandler extends Handler {
    final BannerView owner;

    BannerTextHandler(BannerView owner) {
        this.owner = owner;
    }

    public void handleMessage(Message msg) {
        if(msg != null) {
            switch(msg.what) {
                case 1:
                    if (owner.adData != null && owner.adData.textInfo != null) {
                        // Without a switcher there is nothing to show, and the chain of switches
                        // ends because nothing is rescheduled.
                        if(owner.textSwitcher == null)
                            break;
                        // The index grows before the mode is checked, so in any mode other than 0
                        // or 2 it still increases without a line being shown.
                        owner.textIndex++;
                        switch (owner.adData.textInfo.mode) {
                            case 0:
                                // the first line is the fixed title, so cycling restarts at the second
                                if (owner.textIndex >= owner.adData.textInfo.lines.size()) {
                                    owner.textIndex = 1;
                                }
                                if (owner.textIndex < owner.adData.textInfo.lines.size()) {
                                    owner.textSwitcher.setText(owner.adData.textInfo.lines.get(owner.textIndex));
                                }
                            break;
                            // Mode 2 cycles every line, so the index wraps to 0; with lines [A, B]
                            // it runs 0, 1, 0, 1.
                            case 2:
                                if (owner.textIndex >= owner.adData.textInfo.lines.size()) {
                                    owner.textIndex = 0;
                                }
                                if (owner.textIndex < owner.adData.textInfo.lines.size()) {
                                    owner.textSwitcher.setText(owner.adData.textInfo.lines.get(owner.textIndex));
                                }
                            break;
                            default:
                            break;
                        }
    
                        // Pending 1 messages are cleared before rescheduling, so only one switch
                        // stays queued and the gap stays one switchInterval.
                        owner.handler.removeMessages(1);
                        owner.scheduleTextSwitch();
                    }
                    break;
                default:
                break;
            }
        }
    }
}
