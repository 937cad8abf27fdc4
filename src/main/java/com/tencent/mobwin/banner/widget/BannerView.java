/*
 * Builds an ad banner as a relative layout whose children depend on a display mode. The modes give
 * a two-line text layout (a fixed title plus cycling lines), a single cycling line, a full-size
 * static image, or a frame-by-frame animation; the text layouts are drawn over a background and a
 * frame image. setMode clears the children, builds the chosen layout and, for text modes, starts
 * the timer whose messages BannerTextHandler handles. That handler reads adData, textSwitcher,
 * textIndex and handler from this view. release stops the timer, recycles the ad bitmaps and drops
 * the ad data.
 */
package com.tencent.mobwin.banner.widget;

import MobWin.BannerInfo;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;

import com.tencent.mobwin.ad.AdAnimationFactory;
import com.tencent.mobwin.ad.AnimationKind;
import com.tencent.mobwin.ad.PictureManager;
import com.tencent.mobwin.ad.data.AdData;
import com.tencent.mobwin.ad.data.AdDisplaySettings;
import com.tencent.mobwin.util.AdBitmapFactory;
import com.tencent.mobwin.util.AdResourceUtil;

import java.util.concurrent.atomic.AtomicInteger;

public class BannerView extends RelativeLayout {

    private Context context;
    /**
     * Shared by every banner; each instance takes three consecutive ids from it, the first being
     * 0x1F000001, so layout rules between children point at ids unique to that banner.
     */
    private static final AtomicInteger idSequence = new AtomicInteger(0x1F000000);

    /**
     * These ids are only targets of RIGHT_OF, LEFT_OF and BELOW rules: the single-line text sits
     * right of leftImageId, the lower double-line text sits below textSwitcherId, and both sit
     * left of rightImageId.
     */
    private final int leftImageId = idSequence.incrementAndGet();
    private final int textSwitcherId = idSequence.incrementAndGet();
    private final int rightImageId = idSequence.incrementAndGet();


    /**
     * Package-visible because BannerTextHandler reads the text lines and mode from it.
     */
    AdData adData;
    private BannerInfo bannerInfo;
    private AdDisplaySettings config;
    /**
     * The switcher whose lines cycle; in the double-line layout it is the lower one, not the
     * title.
     */
    TextSwitcher textSwitcher;
    /**
     * Delay in milliseconds between text switches; it is static, so a change applies to every
     * banner.
     */
    public static int switchInterval = 5500;

    public BannerView(Context context, AdData adData, AdDisplaySettings config, BannerInfo banner) {
        super(context);
        this.context = context;
        this.adData = adData;
        this.config = config;
        this.bannerInfo = banner;
    }

    /**
     * Every view the switcher asks for starts with the same text, colour and pixel size; later
     * lines arrive through setText.
     */
    public TextSwitcher createTextSwitcher(CharSequence text, int textColor,
                                           int textSize) {
        TextSwitcher textSwitcher = new TextSwitcher(this.getContext());
        textSwitcher.setFactory(new MarqueeTextViewFactory(this, text, textColor,
                textSize));
        return textSwitcher;
    }

    /**
     * Queues message 1 after switchInterval ms without clearing earlier ones; BannerTextHandler
     * removes pending messages before it reschedules.
     */
    public void scheduleTextSwitch() {
        handler.sendEmptyMessageDelayed(1, switchInterval);
    }

    public void stopTextSwitch() {
        if (handler != null) {
            handler.removeMessages(1);
        }
    }

    /**
     * Modes 0 and 2 need adData.textInfo and config to be non-null. Mode 1 prefers the static
     * image over frames and adds nothing if both are null. Any other value leaves the view with no
     * children.
     */
    public void setMode(int mode) {
        this.removeAllViews();
        switch (mode) {
            case 0:
                // the first line stays as the title, the following lines cycle below it
                textIndex = 1;
                // With lines [T, A, B] the lower switcher starts on A. The first switch moves the
                // index to 2 and shows B, and the next wraps it to 1 and shows A.
                buildDoubleLineLayout();
                scheduleTextSwitch();
                break;
            case 1:
                if (adData.image != null) {
                    showImage();
                } else if (adData.frames != null) {
                    addFrameAnimation();
                }
                break;
            case 2:
                // Every line cycles here: with lines [A, B, C] the switcher starts on A, then
                // shows B, C, A.
                textIndex = 0;
                buildSingleLineLayout();
                scheduleTextSwitch();
                break;
        }
    }

    /**
     * Children are added in drawing order: the frame mask filling the view, the ad image at left,
     * the ad icon at top right, the text between them, then the logo at bottom right.
     */
    public void buildSingleLineLayout() {
        setBackgroundDrawable(new BitmapDrawable(AdBitmapFactory.createBackground(
                AdResourceUtil.getAdWidth(this.getContext()),
                AdResourceUtil.getAdHeight(this.getContext()),
                config.backgroundColor,
                config.alpha)));
        RelativeLayout.LayoutParams fl = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

        ImageView maskImage = new ImageView(this.getContext());
        maskImage.setImageBitmap(PictureManager.getInstance().getBitmap(
                "banner_frame.png", 1));
        maskImage.setScaleType(ImageView.ScaleType.FIT_XY);

        this.addView(maskImage, fl);

        // Sizes are in units converted by AdResourceUtil.toPixels. The bitmap is passed to
        // AdBitmapFactory.scale with 80, while its view is 82 by 83, and FIT_XY stretches the
        // result to the view.
        int bannerImageHeight = AdResourceUtil.toPixels(80, this.getContext());
        int iconWidth = AdResourceUtil.toPixels(82, this.getContext());
        int iconHeight = AdResourceUtil.toPixels(83, this.getContext());
        RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(
                iconWidth, iconHeight);

        logoParams.addRule(RelativeLayout.CENTER_VERTICAL);
        logoParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        logoParams.leftMargin = AdResourceUtil.toPixels(12, this.getContext());
        logoParams.rightMargin = AdResourceUtil.toPixels(12, this.getContext());
        ImageView iconView = new ImageView(this.getContext());
        Drawable drawable = new BitmapDrawable(AdBitmapFactory.scale(adData.image,
                bannerImageHeight));
        iconView.setImageDrawable(drawable);
        iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The text's RIGHT_OF rule refers to this id, so the image must carry it.
        iconView.setId(leftImageId);
        this.addView(iconView, logoParams);

        RelativeLayout.LayoutParams pl = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        pl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        pl.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        ImageView adLogo = new ImageView(this.getContext());
        if (adData != null) {
            adLogo.setImageBitmap(adData.iconImage);
        }
        adLogo.setId(rightImageId);
        this.addView(adLogo, pl);

        RelativeLayout.LayoutParams pl2 = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Placing the text right of the image and left of the icon confines it to the gap; the
        // marquee scrolls lines too wide for it.
        pl2.addRule(RelativeLayout.RIGHT_OF, leftImageId);
        pl2.addRule(RelativeLayout.LEFT_OF, rightImageId);
        pl2.topMargin = AdResourceUtil.toPixels(18, this.getContext());
        int textSize = AdResourceUtil.toPixels(28, this.getContext());
        // With no lines the switcher starts with no text, and the handler never sets one because
        // the index is never below the size.
        textSwitcher = createTextSwitcher((adData.textInfo.lines.size() > 0 ? adData.textInfo.lines.get(0) : null),
                config != null ? config.textColor : 0, textSize);
        Animation animations[] = AdAnimationFactory.createAnimations(textSwitcher, null, null,
                AnimationKind.SwitchText);

        // Element 1 is used as the in-animation and element 0 as the out-animation, so this order
        // has to match what AdAnimationFactory returns.
        textSwitcher.setInAnimation(animations[1]);
        textSwitcher.setOutAnimation(animations[0]);

        this.addView(textSwitcher, pl2);
        this.addLogo();
    }

    /**
     * Index of the line textSwitcher shows, shared with BannerTextHandler, which advances and
     * wraps it.
     */
    int textIndex = 0;
    /**
     * The handler is created with the view, so timer messages run on the looper of the thread that
     * constructs the banner.
     */
    Handler handler = new BannerTextHandler(this);

    /**
     * Shows the ad image unscaled and stretched over the whole banner, with no background, mask or
     * logo.
     */
    public void showImage() {
        ImageView iconView = new ImageView(this.getContext());
        iconView.setImageBitmap(adData.image);
        iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        this.addView(iconView, logoParams);
    }

    public void buildDoubleLineLayout() {
        setBackgroundDrawable(new BitmapDrawable(AdBitmapFactory.createBackground(
                AdResourceUtil.getAdWidth(this.getContext()),
                AdResourceUtil.getAdHeight(this.getContext()),
                config.backgroundColor,
                config.alpha)));

        RelativeLayout.LayoutParams fl = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

        ImageView maskImage = new ImageView(this.getContext());
        maskImage.setImageBitmap(PictureManager.getInstance().getBitmap(
                "banner_frame.png", 1));
        maskImage.setScaleType(ImageView.ScaleType.FIT_XY);

        this.addView(maskImage, fl);

        RelativeLayout.LayoutParams pl = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        pl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        pl.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        ImageView adLogo = new ImageView(this.getContext());
        if (adData != null) {
            adLogo.setImageBitmap(adData.iconImage);
        }
        adLogo.setId(rightImageId);
        this.addView(adLogo, pl);

        RelativeLayout.LayoutParams pl2 = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        pl2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        pl2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        pl2.addRule(RelativeLayout.LEFT_OF, rightImageId);
        pl2.topMargin = AdResourceUtil.toPixels(4, this.getContext());
        pl2.leftMargin = AdResourceUtil.toPixels(24, this.getContext());
        int textSize = AdResourceUtil.toPixels(34, this.getContext());
        // Only textSwitcher is reassigned below, so the handler never changes this title.
        TextSwitcher titleSwitcher = createTextSwitcher(
                (adData.textInfo.lines != null && adData.textInfo.lines.size() > 0) ? adData.textInfo.lines.get(0)
                        : null,
                config != null ? config.textColor : 0,
                textSize);
        // The lower switcher's BELOW rule points at this id.
        titleSwitcher.setId(textSwitcherId);
        this.addView(titleSwitcher, pl2);

        pl2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        pl2.addRule(RelativeLayout.BELOW, textSwitcherId);
        pl2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        pl2.addRule(RelativeLayout.LEFT_OF, rightImageId);
        pl2.leftMargin = AdResourceUtil.toPixels(24, this.getContext());
        textSize = AdResourceUtil.toPixels(24, this.getContext());
        // With fewer than two lines the lower switcher starts with no text.
        textSwitcher = createTextSwitcher(
                (adData.textInfo.lines.size() > 1 ? adData.textInfo.lines.get(1) : null),
                config != null ? config.textColor : 0,
                textSize);
        Animation animations[] = AdAnimationFactory.createAnimations(textSwitcher, null, null,
                AnimationKind.SwitchText);

        textSwitcher.setInAnimation(animations[1]);
        textSwitcher.setOutAnimation(animations[0]);

        this.addView(textSwitcher, pl2);
        this.addLogo();

    }

    /**
     * Added last, so it draws over the other children in the bottom-right corner.
     */
    public void addLogo() {
        RelativeLayout.LayoutParams pl2 = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        pl2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        pl2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ImageView mobwinLogo = new ImageView(this.getContext());
        mobwinLogo.setImageBitmap(PictureManager.getInstance().getBitmap(
                "mobwinLogo.png",
                1));
        this.addView(mobwinLogo, pl2);
    }

    /**
     * The frames play once without repeating. start is called before the view is added, and the
     * first frame appears when the handler's message is processed.
     */
    public void addFrameAnimation() {
        FrameAnimationView frameAnimation = new FrameAnimationView(getContext());
        frameAnimation.setFrames(adData.frames);
        frameAnimation.setRepeat(false);
        frameAnimation.setScaleType(ImageView.ScaleType.FIT_XY);
        frameAnimation.start();
        RelativeLayout.LayoutParams pl2 = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        this.addView(frameAnimation, pl2);
    }

    /**
     * Stops the timer first, so no queued switch reads adData after it is cleared. It then
     * recycles the static image and every frame bitmap and drops the references. An exception
     * while recycling frames is printed, and the rest of the method still runs.
     */
    public void release() {
        stopTextSwitch();
        if (adData != null) {
            if (adData.image != null) {
                adData.image.recycle();
                adData.image = null;
            }
            try {
                if (adData.frames != null) {
                    for (int i = 0; i < adData.frames.size(); i++) {
                        AnimFrame frame = adData.frames.get(i);
                        frame.bitmap.recycle();
                        frame.bitmap = null;
                    }
                    adData.frames.clear();
                    adData.frames = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (config != null)
            config = null;
        if (adData.textInfo != null)
            adData.textInfo = null;
        context = null;
        bannerInfo = null;
        adData = null;
    }
}
