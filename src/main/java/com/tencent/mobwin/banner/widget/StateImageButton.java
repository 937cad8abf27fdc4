/*
 * An image button whose picture and background change with press state, and whose picture can
 * switch to a separate bitmap when disabled. setImages or setPlainImages builds two
 * StateListDrawables, one as the image and one as the background. setEnabled then swaps between
 * the stored image drawable and the disabled bitmap. The context kept from the constructor
 * supplies the resources for every bitmap drawable, so it must be set before either setter runs.
 */
package com.tencent.mobwin.banner.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageButton;

import com.tencent.mobwin.ad.PictureManager;

public class StateImageButton extends ImageButton {

    private StateListDrawable imageDrawable;
    private StateListDrawable backgroundDrawable;
    private Bitmap disabledBitmap = null;
    private Context context;

    public StateImageButton(Context context) {
        super(context);
        this.context = context;
        // Zero padding lets the image take the whole button area.
        setPadding(0, 0, 0, 0);
    }

    /**
     * A StateListDrawable uses the first entry that matches. The pressed-and-enabled set therefore
     * comes before the enabled and empty sets, which would otherwise also match a pressed button.
     */
    private StateListDrawable createStateDrawable(Bitmap normal, Bitmap pressed) {
        StateListDrawable d = new StateListDrawable();
        BitmapDrawable BDnormal = new BitmapDrawable(context.getResources(), normal);

        BitmapDrawable BDpressed = new BitmapDrawable(context.getResources(), pressed);
        d.addState(View.PRESSED_ENABLED_STATE_SET, BDpressed);

        d.addState(View.ENABLED_FOCUSED_STATE_SET, BDnormal);
        d.addState(View.ENABLED_STATE_SET, BDnormal);
        d.addState(View.EMPTY_STATE_SET, BDnormal);
        return d;
    }

    /**
     * Built the same way as createStateDrawable but used for backgrounds, where the normal bitmap
     * is null.
     */
    private StateListDrawable createPlainStateDrawable(Bitmap normal, Bitmap pressed) {
        StateListDrawable d = new StateListDrawable();
        BitmapDrawable BDnormal = new BitmapDrawable(context.getResources(), normal);

        BitmapDrawable BDpressed = new BitmapDrawable(context.getResources(), pressed);
        d.addState(View.PRESSED_ENABLED_STATE_SET, BDpressed);

        d.addState(View.ENABLED_FOCUSED_STATE_SET, BDnormal);
        d.addState(View.ENABLED_STATE_SET, BDnormal);
        d.addState(View.EMPTY_STATE_SET, BDnormal);
        return d;
    }

    public void setImages(Bitmap normalBitmap, Bitmap pressedBitmap,
                          Bitmap disabledBitmap) {
        imageDrawable = createStateDrawable(normalBitmap, pressedBitmap);
        this.disabledBitmap = disabledBitmap;
        this.setImageDrawable(imageDrawable);
        // The background shows the pressed toolbar bitmap only while pressed; every other state
        // uses a drawable built from a null bitmap.
        backgroundDrawable = createPlainStateDrawable(null, 
                PictureManager.getInstance().getBitmap(
                        "toolbar_body_pressed.png", 0));
        this.setBackgroundDrawable(backgroundDrawable);
    }
    
    public void setPlainImages(Bitmap normalBitmap, Bitmap pressedBitmap,
            Bitmap disabledBitmap) {
        imageDrawable = createStateDrawable(normalBitmap, pressedBitmap);
        this.disabledBitmap = disabledBitmap;
        this.setImageDrawable(imageDrawable);
        // Both entries are built from null bitmaps, so no background picture appears in any state.
        backgroundDrawable = createPlainStateDrawable(null, null);
        this.setBackgroundDrawable(backgroundDrawable);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Without a disabled bitmap the state-list image stays as is. disabledBitmap is only set
        // together with imageDrawable, so re-enabling always has a drawable to restore.
        if (disabledBitmap != null) {
            if (enabled)
                this.setImageDrawable(imageDrawable);
            else
                this.setImageBitmap(disabledBitmap);
        }
    }
}
