/*
 * Checks BannerAdView's rules with no network: how failure codes reach the AdListener, the alpha
 * clamp, the minimum width, and the permission and activity checks. It also covers a late call
 * after removal, FrameAnimationView's timing, and whether AdConfig and AdPlayReporter read back
 * what they saved. device gives each test a signed package, no SIM so that MainUI uses the layout
 * holding the AdView, and no active network. banner starts MainUI and waits out its loading
 * dialog; tests then post messages straight to the banner's messageHandler. resetStatics runs
 * before and after every test because BannerAdView keeps process-wide flags.
 */
package com.tencent.mobwin.ad;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import MobWin.ADInfo;
import MobWin.AppSettings;
import MobWin.ResAppLaunch;
import MobWin.ResGetAD;
import MobWin.SDKConfig;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lemon.foodnatuer.MainUI;
import com.lemon.foodnatuer.R;
import com.tencent.mobwin.AdView;
import com.tencent.mobwin.ad.data.AdConfig;
import com.tencent.mobwin.ad.data.AdDisplaySettings;
import com.tencent.mobwin.ad.data.AdPlayReporter;
import com.tencent.mobwin.banner.widget.AnimFrame;
import com.tencent.mobwin.banner.widget.FrameAnimationView;
import com.tencent.mobwin.util.AdResourceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The rules the banner rests on, offline: no request leaves the device. */
@RunWith(RobolectricTestRunner.class)
public class BannerRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private AdView adView;

    @Before
    public void device() {
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
                new Signature[] { new Signature("3082") };
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                .setSimState(TelephonyManager.SIM_STATE_ABSENT);
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** The process-wide flags a missing permission or a narrow banner leave set. */
    @Before
    @After
    public void resetStatics() throws Exception {
        // A failed check leaves these set and would stop the next banner in the same process;
        // configValid is private, so reflection sets it back to true.
        BannerAdView.adConfig = null;
        BannerAdView.sizeTooSmall = false;
        Field valid = BannerAdView.class.getDeclaredField("configValid");
        valid.setAccessible(true);
        valid.set(null, true);
    }

    /** The app's banner: MainUI on a device with no SIM shows mainnocard, whose AdView holds it. */
    private BannerAdView banner() throws InterruptedException {
        MainUI activity = Robolectric.buildActivity(MainUI.class).setup().get();
        // The same wait as MainUITest.start: about five seconds of 10 ms sleeps, idling the main
        // looper each round.
        for (int i = 0; i < 500 && ShadowDialog.getLatestDialog().isShowing(); i++) {
            Thread.sleep(10);
            idle();
        }
        // In mainnocard the AdView is child 1 of the search box's parent and the banner is the
        // AdView's first child, so a change to that layout breaks this lookup.
        adView = (AdView) ((ViewGroup) activity.findViewById(R.id.edit_text).getParent()).getChildAt(1);
        return (BannerAdView) adView.getChildAt(0);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The banner shows only an error text. */
    private static String errorText(BannerAdView banner) {
        // An error replaces everything else in the banner, leaving a single TextView.
        assertEquals(1, banner.getChildCount());
        return ((TextView) banner.getChildAt(0)).getText().toString();
    }

    @Test
    public void failedRequestsReachTheListenerAsNoAdExceptClosed() throws Exception {
        BannerAdView banner = banner();
        List<Integer> failures = new ArrayList<>();
        adView.setAdListener(new AdView.AdListener() {
            public void onAdReceived() {
                fail();
            }

            public void onAdFailed(int errorCode) {
                failures.add(errorCode);
            }
        });
        // Each code goes as arg1 of message 6; every one reaches onAdFailed as 1 except 520240,
        // which becomes 13, and none calls onAdReceived.
        for (int code : new int[] { -1, 520192, 520193, 520224, 520225, 520239, 520240, 520241 }) {
            banner.messageHandler.obtainMessage(6, code, 0).sendToTarget();
        }
        idle();
        assertEquals(List.of(1, 1, 1, 1, 1, 1, 13, 1), failures);
    }

    @Test
    public void alphaIsClampedTo153Through255() throws Exception {
        Context activity = banner().getContext();
        // Pairs of given and expected alpha: below 153 is raised to 153 and above 255 lowered to
        // 255, so 152 gives 153 and 256 gives 255.
        for (int[] alpha : new int[][] { { 152, 153 }, { 153, 153 }, { 255, 255 }, { 256, 255 } }) {
            new BannerAdView(activity, null, Color.BLACK, Color.WHITE, 0, alpha[0]);
            assertEquals(alpha[1], AdDisplaySettings.getInstance().alpha);
        }
    }

    @Test
    public void bannerNarrowerThanFourFifthsShowsErrorAndStopsRefreshing() throws Exception {
        BannerAdView banner = banner();
        // One pixel under 80% of the ad width: at a width of 480 that is 384 - 1 = 383.
        adView.getLayoutParams().width = (int) (AdResourceUtil.getAdWidth(context) * 0.8f) - 1;
        adView.requestLayout();
        idle();
        ADInfo ad = new ADInfo();
        ad.texts.add("text ad");
        ResGetAD response = new ResGetAD();
        response.ads.add(ad);
        banner.messageHandler.obtainMessage(3, new ResAppLaunch()).sendToTarget();
        banner.messageHandler.obtainMessage(5, response).sendToTarget();
        idle();
        assertEquals("AdWidth不能小于规定尺寸的80%，请重新设置", errorText(banner));
        // No message 1 is left on timerHandler, so refreshing has stopped.
        assertFalse(banner.timerHandler.hasMessages(1));
    }

    @Test
    public void missingPermissionOrBrowserActivityIsShownAndStopsTheBanner() throws Exception {
        PackageInfo app = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
        String[] declared = app.requestedPermissions;
        for (String permission : new String[] { INTERNET, ACCESS_NETWORK_STATE, ACCESS_WIFI_STATE, READ_PHONE_STATE,
                WRITE_EXTERNAL_STORAGE }) {
            // Each round works on a fresh copy with one permission replaced by none; indexOf gives
            // -1 for a permission the manifest lacks, which would throw here, so all five must be
            // declared.
            app.requestedPermissions = declared.clone();
            app.requestedPermissions[List.of(declared).indexOf(permission)] = "none";
            BannerAdView banner = banner();
            assertEquals("没有在manifest.xml中赋予权限" + permission, errorText(banner));
            assertNull(banner.adRequester);
            // Called inside the loop because each refused banner leaves the statics set.
            resetStatics();
        }
        app.requestedPermissions = declared;
        // With the permissions restored, the missing browser activity is the only failure left.
        shadowOf(context.getPackageManager()).removeActivity(
                new ComponentName(context, "com.tencent.mobwin.MobinWINBrowserActivity"));
        BannerAdView banner = banner();
        assertEquals("没有在manifest.xml中添加com.tencent.mobwin.MobinWINBrowserActivity", errorText(banner));
        assertNull(banner.adRequester);
    }

    @Test
    public void locationAnswerAfterTheBannerIsRemovedIsIgnored() throws Exception {
        BannerAdView banner = banner();
        ((ViewGroup) adView.getParent()).removeView(adView); // releases the location service
        // No assertion: the test passes if this call after removal throws nothing.
        banner.a(1);
    }

    @Test
    public void frameAnimationShowsEachFrameForItsOwnDurationOnceOrOverAndOver() {
        List<Bitmap> bitmaps = new ArrayList<>();
        ArrayList<AnimFrame> frames = new ArrayList<>();
        // Frames of 100, 200 and 400 ms give a 700 ms cycle: frame 0 for 0–99, 1 for 100–299, 2
        // for 300–699; at 700 a repeating view is back at frame 0, while a single pass stays on
        // frame 2.
        for (int duration : new int[] { 100, 200, 400 }) {
            bitmaps.add(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
            frames.add(new AnimFrame(bitmaps.get(bitmaps.size() - 1), duration));
        }
        for (boolean repeat : new boolean[] { false, true }) {
            FrameAnimationView view = new FrameAnimationView(context);
            view.setFrames(frames);
            view.setRepeat(repeat);
            view.start();
            List<Integer> shown = new ArrayList<>();
            long at = 0;
            for (long t : new long[] { 0, 99, 100, 299, 300, 699, 700, 799, 800, 999, 1000 }) {
                // Advances the main looper by the gap since the last sample, so the clock reaches
                // exactly t.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(t - at));
                at = t;
                shown.add(bitmaps.indexOf(((BitmapDrawable) view.getDrawable()).getBitmap()));
            }
            assertEquals(repeat ? List.of(0, 0, 1, 1, 2, 2, 0, 0, 1, 1, 2) : List.of(0, 0, 1, 1, 2, 2, 2, 2, 2, 2, 2), shown);
            view.stop();
        }
    }

    private static List<Object> describe(AdConfig c) {
        // Every getter in one list, so that a single equals compares the whole configuration.
        return List.of(c.getSdkConfigVersion(), c.getAppConfigVersion(), c.getRefreshMode(), c.getCacheLimit(),
                c.getMaxAdViews(), c.getMinSizeRatio(), c.getIconUrl(0), c.getSwitchSetting().useDefault,
                c.getIntervalSetting().value, c.useDefaultDisplay(), c.getAlpha(), c.getBackgroundColor(),
                c.getTextColor(), c.getStatTime());
    }

    @Test
    public void configAndPlayRecordSurviveAReload() throws Exception {
        SDKConfig config = new SDKConfig();
        config.version = 7;
        config.refreshMode = 1;
        config.minSizeRatio = 0.5f;
        config.iconUrls.add("http://ads.example/icon0.png");
        AppSettings settings = new AppSettings();
        settings.version = 9;
        settings.switchValue = 0;
        settings.interval = 30;
        settings.customDisplay = true;
        settings.backgroundColor = 0x102030;
        settings.alpha = 200;
        settings.statTime = 5;
        AdConfig saved = new AdConfig();
        saved.updateSettings(context, config, settings);
        // A new instance loaded from the context's storage must match the one that saved.
        AdConfig loaded = new AdConfig();
        loaded.load(context);
        assertEquals(describe(saved), describe(loaded));

        AdPlayReporter record = new AdPlayReporter();
        int i = 1;
        for (Field f : AdPlayReporter.class.getFields()) {
            // Each public field gets a distinct value by its type: i for int, i as a long for
            // long, otherwise the string v plus i; a field of any other type makes set throw.
            f.set(record, f.getType() == int.class ? (Object) i : f.getType() == long.class ? (Object) (long) i : "v" + i);
            i++;
        }
        AdPlayReporter.save(context, record);
        AdPlayReporter back = AdPlayReporter.load(context);
        for (Field f : AdPlayReporter.class.getFields()) {
            assertEquals(f.getName(), f.get(record), f.get(back));
        }
    }
}
