/*
 * Starts MainUI the way MainUITest does and prints the app name, the layout found, the list's food
 * names and any dialog still showing. With the nosim property it also prints what the banner shows
 * from the server AdServer.start runs. It relies on MainUITest's static start, contentLayout and
 * shown, and on BannerAdsTest's find, shownAd and lines.
 */
package com.lemon.foodnatuer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.Signature;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;

import com.tencent.mobwin.ad.AdServer;
import com.tencent.mobwin.ad.BannerAdView;
import com.tencent.mobwin.banner.widget.FrameAnimationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as a device would and prints what the screen shows. Not part of the test run:
 * the README's start command runs it, with -Dnosim=true for a device with no SIM card, whose banner then
 * shows ads from the ad-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
				new Signature[] { new Signature("3082") };
		AdServer server = null;
		// Boolean.getBoolean is true only when the system property nosim equals true, ignoring
		// case; without a SIM, MainUI takes the layout that holds the banner.
		if (Boolean.getBoolean("nosim")) {
			shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
					.setSimState(TelephonyManager.SIM_STATE_ABSENT);
			server = AdServer.start();
		}
		MainUI activity = MainUITest.start();
		System.out.println("== " + context.getString(R.string.app_name) + ", layout "
				+ context.getResources().getResourceEntryName(MainUITest.contentLayout(activity)));
		for (String name : MainUITest.shown(activity)) {
			System.out.println("  " + name);
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		System.out.println("open dialog: " + (dialog != null && dialog.isShowing() ? dialog : "none"));
		if (server != null) {
			ViewGroup ad = BannerAdsTest.shownAd(BannerAdsTest.find(activity.getWindow().getDecorView(), BannerAdView.class), null);
			// Text lines if the ad has any, else an animation or an image, judged by its first
			// child.
			System.out.println("banner shows: " + (ad == null ? "no ad" : !BannerAdsTest.lines(ad).isEmpty() ? BannerAdsTest.lines(ad)
					: ad.getChildAt(0) instanceof FrameAnimationView ? "an animation" : "an image"));
			server.stop();
		}
	}
}
