/*
 * Robolectric tests that drive the banner in MainUI against an AdServer the tests start. The tests
 * steer the server through next, noAd and failPlayReports, and inspect it through received and
 * fetched. setUp gives each test a fresh server, a reset picture cache and a fixed transition
 * type, and builds the activity. The main looper is advanced by hand with pass, waitFor and
 * settle. Server answers arrive on other threads, while the text cycling and ad rotation follow
 * looper time. Recursive helpers search the view tree for the banner, the shown ad (view id 22)
 * and its text lines.
 */
package com.lemon.foodnatuer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import MobWin.ReqAppLaunch;
import MobWin.ReqGetAD;
import MobWin.ReqReportAdPlayInfo;

import com.tencent.mobwin.AdView;
import com.tencent.mobwin.ad.AdCacheUtil;
import com.tencent.mobwin.ad.AdServer;
import com.tencent.mobwin.ad.BannerAdView;
import com.tencent.mobwin.ad.PictureManager;
import com.tencent.mobwin.ad.TransitionType;
import com.tencent.mobwin.ad.data.AdConfig;
import com.tencent.mobwin.ad.data.ReportSender;
import com.tencent.mobwin.banner.widget.FrameAnimationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The banner of MainUI's mainnocard layout against the ad-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BannerAdsTest {
	/**
	 * Set by startServer and stopped in tearDown.
	 */
	public static AdServer server;
	/** What the banner's listener was told, in order: "received" or "failed <code>". */
	public static final List<String> events = new ArrayList<>();

	/** Starts the stand-in, and makes the device one with no SIM, so that MainUI shows mainnocard. */
	public static AdServer startServer() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Puts a fixed signing signature into the app's package info, so code that reads the
		// package signatures finds one.
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
				new Signature[] { new Signature("3082") };
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
				.setSimState(TelephonyManager.SIM_STATE_ABSENT);
		// Drops the PictureManager singleton so that bitmaps from an earlier test are not reused.
		PictureManager.releaseInstance();
		// Fixed to PUSH so that the rotation test can expect a TranslateAnimation on the outgoing
		// view.
		BannerAdView.transitionType = TransitionType.PUSH;
		// The list is static, so it must be cleared or events would carry over between tests.
		events.clear();
		return server = AdServer.start();
	}

	/** Starts MainUI, with a listener on its AdView that records to events, and returns its banner. */
	public static BannerAdView startBanner() {
		// The listener is attached between create and start, so it is in place for whatever start,
		// resume and visible trigger.
		ActivityController<MainUI> controller = Robolectric.buildActivity(MainUI.class).create();
		AdView adView = find(controller.get().getWindow().getDecorView(), AdView.class);
		adView.setAdListener(new AdView.AdListener() {
			public void onAdReceived() {
				events.add("received");
			}

			public void onAdFailed(int errorCode) {
				events.add("failed " + errorCode);
			}
		});
		controller.start().postCreate(null).resume().visible();
		return find(adView, BannerAdView.class);
	}

	/** The banner's shown ad view once one other than before is shown with all its images; null after 5 s. */
	public static ViewGroup shownAd(BannerAdView banner, View before) {
		// The id-22 view is looked up again on every poll because a rotation replaces it; a
		// different instance than before means a new ad, and with before null any fully loaded ad
		// counts.
		boolean shown = waitFor(() -> banner.findViewById(22) != before && loaded(banner.findViewById(22)));
		// settle runs even on timeout, so answers still in flight are handled before the caller
		// asserts.
		settle();
		return shown ? banner.findViewById(22) : null;
	}

	private static boolean loaded(View view) {
		// A view counts as loaded when it exists, an ImageView has a drawable, and a ViewGroup has
		// at least one child. The loop then requires the same of every descendant and stops at the
		// first that fails.
		boolean loaded = view != null && (!(view instanceof ImageView) || ((ImageView) view).getDrawable() != null)
				&& (!(view instanceof ViewGroup) || ((ViewGroup) view).getChildCount() > 0);
		for (int i = 0; loaded && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			loaded = loaded(((ViewGroup) view).getChildAt(i));
		}
		return loaded;
	}

	/** Lets the main looper run, 10 ms at a time, until done holds; false after 5 s. */
	public static boolean waitFor(BooleanSupplier done) {
		// 500 rounds, each passing 10 ms of looper time and sleeping 10 ms of real time, give
		// about 5 s of each. The real sleep lets the request threads finish.
		for (int i = 0; i < 500; i++) {
			pass(10);
			if (done.getAsBoolean()) {
				return true;
			}
			sleep(10);
		}
		return false;
	}

	/** Gives answers already under way time to arrive, and handles them. */
	public static void settle() {
		sleep(200);
		// idle runs the tasks already due on the main looper without moving its clock, so no
		// rotation or text switch is triggered here.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Rethrown unchecked so the helpers need no throws clause.
			throw new IllegalStateException(e);
		}
	}

	/** Lets time pass on the main looper. */
	public static void pass(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The texts the view's text switchers show, in layout order. */
	public static List<String> lines(View view) {
		if (view instanceof TextSwitcher) {
			// Only the child currently shown counts, so the result is the line on screen, not the
			// one queued next.
			return List.of(String.valueOf(((TextView) ((TextSwitcher) view).getCurrentView()).getText()));
		}
		List<String> lines = new ArrayList<>();
		// Depth-first in child order, so a switcher laid out before another is listed first.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			lines.addAll(lines(((ViewGroup) view).getChildAt(i)));
		}
		return lines;
	}

	static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		// Depth-first, returning the first match, so an outer instance wins over one nested inside
		// it.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static Bitmap bitmap(View imageView) {
		// Casts without checks, so a view without a BitmapDrawable fails the test with
		// ClassCastException.
		return ((BitmapDrawable) ((ImageView) imageView).getDrawable()).getBitmap();
	}

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void firstStartActivatesLaunchesAndShowsTheFirstAd() throws Exception {
		ViewGroup ad = shownAd(startBanner(), null);
		assertEquals(List.of("Fresh fruit every day", "Apples, 20% off"), lines(ad));
		assertEquals(List.of("received"), events);
		String guid = ((ReqAppLaunch) server.received("appLaunch").get(0)).uuid;
		// The stored guid is the launch uuid with "-->1" appended, while the ad request carries
		// the bare uuid.
		assertEquals(guid + "-->1", context.getSharedPreferences("mobwin", 0).getString("guid", null));
		assertEquals(guid, ((ReqGetAD) server.received("get_ad").get(0)).uuid);
		AdConfig stored = new AdConfig();
		stored.load(context);
		// load reads back what the first start stored, so these are the versions persisted from
		// the server's answers.
		assertEquals(2, stored.getSdkConfigVersion());
		assertEquals(3, stored.getAppConfigVersion());
		assertTrue(ReportSender.hasSettings(context));

		startBanner(); // the next start launches with the stored versions, without activating
		// Waiting for the second ad request shows that the second start got through its launch,
		// and activateApp still arrived only once.
		assertTrue(waitFor(() -> server.received("get_ad").size() == 2));
		assertEquals(1, server.received("activateApp").size());
		assertEquals(3, ((ReqAppLaunch) server.received("appLaunch").get(1)).settingVersions.settingsVersion);
	}

	@Test
	public void textAdsKeepTheTitleInMode0AndCycleAllLinesInMode2() throws Exception {
		BannerAdView banner = startBanner();
		ViewGroup ad = shownAd(banner, null);
		// Each 5500 ms step advances the body line once while the title line stays.
		pass(5500);
		assertEquals(List.of("Fresh fruit every day", "Pears, two for one"), lines(ad));
		pass(5500);
		assertEquals(List.of("Fresh fruit every day", "Apples, 20% off"), lines(ad));

		// 5500 + 5500 + 9000 makes 20 s since the first ad appeared, when the banner rotates to
		// the next ad.
		pass(9000);
		ad = shownAd(banner, ad);
		assertEquals(List.of("Green tea"), lines(ad));
		pass(5500);
		assertEquals(List.of("Honey from the hills"), lines(ad));
		// Eleven more seconds of looper time bring the mode-2 cycle back to its first line.
		pass(11000);
		assertEquals(List.of("Green tea"), lines(ad));
	}

	@Test
	public void imageAdIsDownloadedCachedAndShownAcrossTheBannerAndGifAdAnimates() throws Exception {
		// next picks the ad the server answers with next; 2 is the image ad this test expects.
		server.next = 2;
		BannerAdView banner = startBanner();
		ViewGroup ad = shownAd(banner, null);
		// The image view fills the banner exactly in both width and height.
		assertEquals(banner.getWidth(), ad.getChildAt(0).getWidth());
		assertEquals(banner.getHeight(), ad.getChildAt(0).getHeight());
		// Pixels are compared as ARGB ints, so the opaque alpha byte is part of each expected
		// value.
		assertEquals(0xFFE91E63, bitmap(ad.getChildAt(0)).getPixel(0, 0));
		assertNotNull(AdCacheUtil.read("banner.png", context));

		// Asking for the same image ad again makes the next rotation find banner.png in the cache,
		// which fetched checks below.
		server.next = 2;
		pass(20000);
		ad = shownAd(banner, ad);
		assertEquals(0xFFE91E63, bitmap(ad.getChildAt(0)).getPixel(0, 0));
		assertEquals(1, server.fetched("banner.png"));

		pass(20000);
		ad = shownAd(banner, ad);
		// The following rotation brings the GIF ad, shown as a FrameAnimationView with its first
		// frame drawn.
		assertTrue(ad.getChildAt(0) instanceof FrameAnimationView);
		assertEquals(0xFFFF0000 /* the GIF's first frame */, bitmap(ad.getChildAt(0)).getPixel(0, 0));
	}

	@Test
	public void rotationReplacesTheAdReleasesTheOldViewAndReportsItsPlay() throws Exception {
		server.next = 2;
		BannerAdView banner = startBanner();
		ViewGroup first = shownAd(banner, null);
		Bitmap image = bitmap(first.getChildAt(0));
		sleep(1100); // the SDK times the display with the wall clock
		pass(20000);
		assertNotNull(shownAd(banner, first));
		assertTrue(first.getAnimation() instanceof TranslateAnimation); // pushed out; its end brought the next in
		assertTrue(waitFor(() -> first.getParent() == null)); // released when the next one's animation started
		// The old ad's bitmap must be recycled once its view is released.
		assertTrue(image.isRecycled());
		assertEquals(1, banner.getChildCount());
		ReqReportAdPlayInfo report = (ReqReportAdPlayInfo) server.received("reportAdPlayInfo").get(1);
		// Ad 103 with a duration of at least 1 ties this report to the image ad, which stayed on
		// screen for over a second of wall time.
		assertEquals(103, report.adId);
		assertTrue(report.duration >= 1);
		assertEquals(0, report.resultCode);
	}

	@Test
	public void noAdFailsAndRetriesFailedReportIsResentAndOfflineSendsNothing() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null); // no network: no request
		startBanner();
		settle();
		// While offline, not even the activation request reached the server.
		assertTrue(server.received("activateApp").isEmpty());

		shadowOf(cm).setActiveNetworkInfo(online);
		server.failPlayReports = true; // the first show's report fails, and is saved
		BannerAdView banner = startBanner();
		shownAd(banner, null);
		// The boolean "REPORTADPLAYDATAFAILED" in "mobwin" marks that a play report failed and was
		// saved for resending.
		assertTrue(waitFor(() -> context.getSharedPreferences("mobwin", 0).getBoolean("REPORTADPLAYDATAFAILED", false)));

		server.failPlayReports = false;
		server.noAd = true; // the next request resends it and gets no ad
		pass(20000);
		// With noAd set, the listener is told failed with code 10.
		assertTrue(waitFor(() -> events.contains("failed 10")));
		// The read defaults to true, so this passes only if the key exists and is false.
		assertFalse(context.getSharedPreferences("mobwin", 0).getBoolean("REPORTADPLAYDATAFAILED", true));
		ReqReportAdPlayInfo resent = (ReqReportAdPlayInfo) server.received("reportAdPlayInfo").get(1);
		// The resent report carries the first shown ad, 101, sent back unchanged from what was
		// saved.
		assertEquals(101, resent.adId);
		assertEquals(0, resent.state);
		assertEquals(0, resent.resultCode);
		pass(20000); // and asks again after the interval
		// Three ad requests: the one at start, the one after 20 s that got no ad, and the retry
		// after the interval.
		assertTrue(waitFor(() -> server.received("get_ad").size() == 3));
	}

	@Test
	public void bannerResourcesAreFetchedOnceCachedAndShownInTextAds() throws Exception {
		server.noAd = true; // the launch fetches the resources; the first ad comes once they are in
		BannerAdView banner = startBanner();
		// Waits for both the no-ad failure and the two banner resources in PictureManager's map,
		// which is keyed by file name.
		assertTrue(waitFor(() -> events.contains("failed 10")
				&& PictureManager.getInstance().getBitmapMap().keySet().containsAll(List.of("banner_frame.png", "mobwinLogo.png"))));
		server.noAd = false;
		pass(20000);
		ViewGroup ad = shownAd(banner, null);
		// The two resource colours appear in the first and last child of the text ad, so the
		// resources are drawn into it.
		assertEquals(0xFF1E3A5F, bitmap(ad.getChildAt(0)).getPixel(0, 0));
		assertEquals(0xFFFF5722, bitmap(ad.getChildAt(ad.getChildCount() - 1)).getPixel(0, 0));
		assertNotNull(AdCacheUtil.read("banner_frame.png", context));

		PictureManager.releaseInstance(); // a new start reads them from the cache
		ad = shownAd(startBanner(), null);
		assertEquals(0xFF1E3A5F, bitmap(ad.getChildAt(0)).getPixel(0, 0));
		assertEquals(0xFFFF5722, bitmap(ad.getChildAt(ad.getChildCount() - 1)).getPixel(0, 0));
		// One fetch of each resource across both starts shows that the second start read them from
		// the cache.
		assertEquals(1, server.fetched("banner_frame.png"));
		assertEquals(1, server.fetched("mobwinLogo.png"));
	}
}
