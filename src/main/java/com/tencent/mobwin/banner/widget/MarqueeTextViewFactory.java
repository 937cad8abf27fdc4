/*
 * Supplies the text views for a banner's TextSwitcher. Each makeView call returns a new
 * single-line view with the stored text, colour and size, and marquee-scrolls text that is too
 * long. setSelected(true) lets the marquee run.
 */
package com.tencent.mobwin.banner.widget;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

class MarqueeTextViewFactory implements ViewSwitcher.ViewFactory {
    final BannerView owner;
    private final CharSequence text;
    private final int textColor;
    private final int textSize;


    MarqueeTextViewFactory(BannerView owner, CharSequence text, int textColor, int textSize) {
        this.owner = owner;
        this.text = text;
        this.textColor = textColor;
        this.textSize = textSize;
    }

    public View makeView() {
        TextView t = new TextView(owner.getContext());
        t.setText(text);
        t.setTextColor(textColor);
        t.setSingleLine();
        t.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        t.setSelected(true);
        // textSize is already in pixels from AdResourceUtil.toPixels, so COMPLEX_UNIT_PX keeps it
        // from being scaled again.
        t.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        return t;
    }
}
