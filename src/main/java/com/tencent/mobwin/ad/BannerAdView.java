/*
 * Shows one banner ad at a time inside a RelativeLayout and rotates it. Construction checks
 * manifest metadata and permissions, loads the shared AdConfig, and then either sends an
 * activation or launch report (for the first banner in a context) or requests an ad. Server
 * answers reach handleAdResponse, which applies new settings and takes the icon and main image
 * from the cache or asks AdRequester to fetch them. switchAd then builds a new BannerView and
 * animates it in. Play statistics in statRecord gather display time across pause and resume, are
 * saved through AdPlayReporter, and are reported and reset on each switch or error. Most
 * configuration and identity state is static, so every instance shares it.
 */
package com.tencent.mobwin.ad;

import MobWin.ADInfo;
import MobWin.BannerInfo;
import MobWin.ResGetAD;
import MobWin.SettingVersions;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.lbsapi.QLBSNotification;
import com.tencent.lbsapi.QLBSService;
import com.tencent.mobwin.AdView;
import com.tencent.mobwin.ad.data.AdConfig;
import com.tencent.mobwin.ad.data.AdData;
import com.tencent.mobwin.ad.data.AdDisplaySettings;
import com.tencent.mobwin.ad.data.AdPlayReporter;
import com.tencent.mobwin.ad.data.ReportSender;
import com.tencent.mobwin.banner.widget.AnimFrame;
import com.tencent.mobwin.banner.widget.BannerView;
import com.tencent.mobwin.util.AdBitmapFactory;
import com.tencent.mobwin.util.AdResourceUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 可轮替的广告自定义View
 * 
 */
public final class BannerAdView extends RelativeLayout implements
		QLBSNotification {
	/**
	 * Shared by every instance; initialize creates it once and reloads it from storage on each
	 * construction.
	 */
	static AdConfig adConfig;
	static SettingVersions settingVersions;
	/**
	 * Set only by the manual-configuration constructor, which turns null into an empty string.
	 */
	private static String adId = null;
	static boolean testMode = false;
	/**
	 * Set to true when any of the three location-related permissions is denied, and never cleared
	 * here. It stops the LBS service from being created and makes getLbsData return null.
	 */
	private static boolean hasBlockedLBSPermission = false;
	private static String appid = "-";
	static String guid = "-";
	private static String appchannel = "";
	private static String udid = "-";
	/**
	 * Refresh delay in milliseconds. applyConfig sets it to the server value times 1000, or 20000
	 * by default. Zero disables scheduled refresh.
	 */
	private static int interval = 20000;
	private static boolean switchOn = false;
	/**
	 * Once false, every later initialize returns right after the guid lookup, and
	 * onDetachedFromWindow skips cleanup; nothing here sets it back to true.
	 */
	private static boolean configValid = true;
	static boolean sizeTooSmall = false;
	private static byte[] lbsData = null;
	static boolean refreshBlocked = false;
	/**
	 * Each instance takes three consecutive ids from this counter, so the first instance gets
	 * 0x1F000001 to 0x1F000003 and the second starts at 0x1F000004.
	 */
	private static final AtomicInteger viewIdCounter = new AtomicInteger(
			0x1F000000);
	public static TransitionType transitionType = TransitionType.PUSH;
	public static boolean loggingEnabled = false;

	/**
	 * Replaced by a stored copy from AdPlayReporter.load in resumeAd and when requestAd resends
	 * failed play data.
	 */
	AdPlayReporter statRecord;
	BannerInfo bannerInfo;

	AdRequester adRequester;

	private QLBSService lbsService;
	/**
	 * True only for the constructor that takes an app id. It skips reading ids from manifest
	 * metadata, disables scheduleRefresh and makes onWindowVisibilityChanged ignore all events.
	 */
	boolean manualConfig = false;
	// 显示和隐藏的状态
	private final int defaultState = View.VISIBLE;

	/**
	 * The visible view carries id 22 and the outgoing one id 11; showAd looks up id 22 to decide
	 * whether to add the view or only invalidate.
	 */
	BannerView contentView = null;
	BannerView previousView = null;

	private final String mapsPackage = "com.google.android.apps.maps";
	private final String mapsActivity = "com.google.android.maps.MapsActivity";

	/**
	 * Clock value (truncated to int) when the last ad request started; zero means no load time is
	 * waiting to be recorded.
	 */
	private int requestTime = 0;

	ADInfo adInfo = null;

	/**
	 * AdModel计数器
	 */
	private int displayCount = 0;
	
	/**
	 * 显示设置
	 */
	private AdDisplaySettings settings = AdDisplaySettings.getInstance();

	private final int primaryViewId;
	private final int textViewId;
	private final int tertiaryViewId;

	boolean detached = false;
	/**
	 * Set by switchAd; until then onWindowVisibilityChanged does nothing, so pause and resume are
	 * not triggered before the first ad is shown.
	 */
	private boolean pendingShow = false;

	/**
	 * handleAdResponse moves the current data here into previousAdData before creating a fresh
	 * AdData.
	 */
	AdData adData = null;
	AdData previousAdData = null;

	AdView adView = null;

	static boolean pendingReload = false;

	/**
	 * timerHandler receives refresh message 1; messageHandler receives requester results and the
	 * image messages (what 7) sent by handleAdResponse.
	 */
	Handler timerHandler = new ViewCleanupHandler(this);
	Handler callbackHandler = new CallReportHandler(this);
	Handler messageHandler = new AdMessageHandler(this);
	private Handler observerHandler = new Handler();
	ContentObserver contentObserver = new AdContentObserver(this, observerHandler);
	View.OnClickListener clickListener = new AdClickListener(this);
	View.OnTouchListener touchListener = new AdTouchListener(this);

	/**
	 * The three ids are taken before initialize because showErrorMessage, reachable from
	 * initialize, assigns textViewId.
	 */
	public BannerAdView(Context context, AdView adView, int bcolor,
			int tcolor, int stattime, int alpha) {
		super(context);
		primaryViewId = viewIdCounter.incrementAndGet();
		textViewId = viewIdCounter.incrementAndGet();
		tertiaryViewId = viewIdCounter.incrementAndGet();

		initialize(context, adView, bcolor, tcolor, stattime, alpha);
	}

	/**
	 * Overwrites the static appid, adId and channel, which affects every existing instance; a null
	 * channel or ad id becomes an empty string.
	 */
	public BannerAdView(Context context, AdView adView, String appid,
			String appchannel, String adid) {
		super(context);
		primaryViewId = viewIdCounter.incrementAndGet();
		textViewId = viewIdCounter.incrementAndGet();
		tertiaryViewId = viewIdCounter.incrementAndGet();
		manualConfig = true;
		BannerAdView.appid = appid;
		adId = adid;
		if (appchannel == null) {
			BannerAdView.appchannel = "";
		} else {
			BannerAdView.appchannel = appchannel;
		}

		if (adId == null) {
			adId = "";
		}

		// Passes the current values of the shared display settings, so this constructor keeps
		// whatever colors and alpha they already hold.
		initialize(context, adView, settings.backgroundColor, settings.textColor,
				settings.statTime, settings.alpha);
	}

	/**
	 * Records the load time at most once per cycle: a nonzero loadTime means it is already
	 * recorded, and requestTime zero means no request is pending. A request at 1000 and a call at
	 * 1350 store 350 and clear requestTime.
	 */
	private void recordAdLoadTime(){
		if(statRecord.loadTime != 0){
			return;
		}
		if(requestTime != 0){
			statRecord.loadTime = (int)System.currentTimeMillis() - requestTime;
			AdLog.trace("DEVLOG", "getAdMillSeconds" + statRecord.loadTime);
			requestTime = 0;
		}
	}

	/**
	 * Adds elapsed time only when a start time and a nonzero ad id exist. A start of 5000 and an
	 * end of 12000 add 7000; start and end are then zeroed, so a second call adds nothing.
	 */
	private void accumulateDisplayTime() {
		long st = 0;

		if (statRecord.startTime != 0 && statRecord.adId != 0) {
			statRecord.endTime = System.currentTimeMillis(); 
			st = statRecord.endTime - statRecord.startTime;
			statRecord.startTime = 0;
			statRecord.endTime = 0;
		}
		statRecord.displayTime += st;
		recordAdLoadTime();
	}

	private String currentDate() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss");
		return formatter.format(new Date(System.currentTimeMillis()));
	}

	/**
	 * Drops any pending refresh message 1, so rescheduling never leaves two refreshes queued.
	 */
	private void cancelRefresh() {
		if (timerHandler != null)
			timerHandler.removeMessages(1);
	}

	final void scheduleRefresh() {
		if (interval != 0 && !manualConfig)
			timerHandler.sendEmptyMessageDelayed(1, interval);
	}

	/**
	 * Saves the statistics so resumeAd can reload them, stops text switching and cancels refresh;
	 * does nothing before any ad data exists.
	 */
	final void pauseAd() {
		if (adData != null) {
			accumulateDisplayTime();
			AdPlayReporter.save(getContext(), statRecord);

			if (contentView != null)
				contentView.stopTextSwitch();

			cancelRefresh();
		}

	}

	/**
	 * Reloads the saved statistics. If the shown ad is the one they describe, timing restarts and
	 * the next refresh waits only for the rest of the interval: with an interval of 20000 and 8000
	 * already shown, it fires after 12000. Otherwise it waits the full interval.
	 */
	final void resumeAd() {
		if (adData != null) {
			long st = 0l;
			statRecord = AdPlayReporter.load(getContext());
			if (adData.adInfo != null && adData.adInfo.adId == statRecord.adId) {
				st = statRecord.displayTime;
				statRecord.startTime = System.currentTimeMillis();
			}
			cancelRefresh();
			// Text switching is stopped before it is scheduled again.
			if (contentView != null) {
				contentView.stopTextSwitch();
				contentView.scheduleTextSwitch();
			}

			if (timerHandler != null && interval != 0) {
				timerHandler.sendEmptyMessageDelayed(1, interval - st);
			}
		}
	}

	/***
	 * 检查Manifest.xml文件的内容，若不完整则显示错误信息
	 */
	private void checkManifestPermissions() {
		PackageManager pmManager = null;
		String packName = null;
		try {
			pmManager = getContext().getPackageManager();
			packName = getContext().getPackageName();
			ApplicationInfo localApplicationInfo = pmManager
					.getApplicationInfo(packName, PackageManager.GET_META_DATA);
			Bundle appInfoMeta = localApplicationInfo.metaData;

			// 检查应用程序ID和应用程序Channel
			if (!manualConfig) {
				// Returns without clearing configValid, so the banner still initializes after this
				// error.
				if (appInfoMeta == null) {
					showErrorMessage("无法获取应用程序META_DATA信息，请检查配置文件");
					return;
				}
				appid = appInfoMeta.getString("APP_ID");
				if (appid == null || "".equals(appid)) {
					configValid = false;
					showErrorMessage("没有设置APP_ID");
					AdLog.trace("AdModel", "appidint" + appid);
					return;
				}
				// String.valueOf turns a missing key into the text "null", which the next check
				// maps to an empty channel; numeric metadata values become their text form.
				appchannel = String.valueOf(appInfoMeta.get("APP_CHANNEL"));
				AdLog.trace("AdModel", "appchannelstr" + appchannel);
				if (appchannel == null || "null".equals(appchannel)) {
					appchannel = "";
				}
			}

			// Only the first missing required permission is reported. Missing location permissions
			// do not invalidate the configuration; they only disable location lookup.
			if (pmManager.checkPermission("android.permission.INTERNET",
					packName) == PackageManager.PERMISSION_DENIED) {
				configValid = false;
				showErrorMessage("没有在manifest.xml中赋予权限android.permission.INTERNET");
			} else if (pmManager.checkPermission(
					"android.permission.ACCESS_NETWORK_STATE", packName) == PackageManager.PERMISSION_DENIED) {
				configValid = false;
				showErrorMessage("没有在manifest.xml中赋予权限android.permission.ACCESS_NETWORK_STATE");
			} else if (pmManager.checkPermission(
					"android.permission.ACCESS_WIFI_STATE", packName) == PackageManager.PERMISSION_DENIED) {
				configValid = false;
				showErrorMessage("没有在manifest.xml中赋予权限android.permission.ACCESS_WIFI_STATE");
			} else if (pmManager.checkPermission(
					"android.permission.READ_PHONE_STATE", packName) == PackageManager.PERMISSION_DENIED) {
				configValid = false;
				showErrorMessage("没有在manifest.xml中赋予权限android.permission.READ_PHONE_STATE");
			} else if (pmManager.checkPermission(
					"android.permission.WRITE_EXTERNAL_STORAGE", packName) == PackageManager.PERMISSION_DENIED) {
				configValid = false;
				showErrorMessage("没有在manifest.xml中赋予权限android.permission.WRITE_EXTERNAL_STORAGE");
			} else {
				if (pmManager.checkPermission(
						"android.permission.ACCESS_COARSE_LOCATION", packName) == PackageManager.PERMISSION_DENIED) {
					hasBlockedLBSPermission = true;
				} else if (pmManager.checkPermission(
						"android.permission.ACCESS_FINE_LOCATION", packName) == PackageManager.PERMISSION_DENIED) {
					hasBlockedLBSPermission = true;
				} else if (pmManager.checkPermission(
						"android.permission.CHANGE_WIFI_STATE", packName) == PackageManager.PERMISSION_DENIED) {
					hasBlockedLBSPermission = true;
				}
				// getActivityInfo throws NameNotFoundException when the browser activity is not
				// declared for this package, which marks the configuration invalid.
				try {
					ComponentName browser = new ComponentName(getContext()
							.getPackageName(),
							"com.tencent.mobwin.MobinWINBrowserActivity");
					pmManager.getActivityInfo(browser, PackageManager.GET_ACTIVITIES);
				} catch (PackageManager.NameNotFoundException nameNotFoundException) {
					configValid = false;
					showErrorMessage("没有在manifest.xml中添加com.tencent.mobwin.MobinWINBrowserActivity");
					AdLog.trace("AdModel", "appidint" + appid);
				}
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * 加载广告图片，缓存中没有时异步下载
	 * @param imageUrl
	 * @param index 图片索引位置
	 */
	private Bitmap loadImage(String imageUrl, int index) {
		// Returns the decoded cached bitmap. On a cache miss or undecodable data it asks the
		// requester to fetch the URL in the background, passing index so the result message names
		// the slot (callers use 1 for the icon and 0 for the main image), and returns null. An
		// empty or null URL returns null with no fetch.
		Bitmap bitmap = null;
		if (imageUrl == null || imageUrl.equals("") ) {
			AdLog.trace("AdModel", "url is empty or null");
		} else {
			AdLog.trace("AdModel", "ImageUrl : " + imageUrl);
			byte[] imageData = AdCacheUtil.read(
					AdResourceUtil.toCacheKey(imageUrl), getContext());
			if (imageData == null) {
				adRequester.requestAdSilently(getContext(), imageUrl, messageHandler, index);
			} else {
				bitmap = BitmapFactory
						.decodeByteArray(imageData, 0, imageData.length);
				if (bitmap == null) {
					adRequester.requestAdSilently(getContext(), imageUrl, messageHandler, index);
				} 
			}
		}
		return bitmap;
	}

	public static String getServerUrl() {
		return "http://ads.example/";
	}

	void handleAdResponse(ResGetAD response) {
		
		boolean configChanged = false;
		adInfo = null;
		if (adData != null) {
			previousAdData = adData;
		}
		adData = new AdData();
		// Extra data is replaced only when non-empty; the old value moves to previousExtra so the
		// last two are kept.
		if (!"".equals(response.extra)) { // 保存返回的扩展字段
			statRecord.previousExtra = statRecord.extra;
			statRecord.extra = response.extra;
		}

		// Settings and config are applied one at a time with the other argument null, each syncing
		// its version number; applyConfig then runs once if either changed.
		if (response.getSettings() != null) {
			adConfig.updateSettings(getContext(), null, response.getSettings());
			if (settingVersions != null) {
				settingVersions.setSettingsVersion(adConfig.getAppConfigVersion());
			}
			configChanged = true;
		}

		if (response.getConfig() != null) {
			adConfig.updateSettings(getContext(), response.getConfig(), null);
			if (settingVersions != null) {
				settingVersions.setConfigVersion(adConfig.getSdkConfigVersion());
			}
			configChanged = true;
		}

		if (configChanged)
			applyConfig();
		// Only the first ad in the response is used; an empty list reports error 10 without
		// switching.
		ArrayList<ADInfo> ads = response.getAds();
		if (ads.size() > 0) {
			adInfo = ads.get(0);
			if (adInfo != null) {

				adData.reported = false;

				int type = adInfo.adType;
				String iconUrl = adConfig.getIconUrl(type);
				adData.iconImage = loadImage(iconUrl, 1);

				// When adInfo.displayMode is 0, no main image is loaded and the switch happens at once.
				// Otherwise switching waits for the image message.
				if (adInfo.displayMode == 0) {
					adData.image = null;
					switchAd();
				} else {
					String imgUrl = adInfo.imageUrl;
					if (imgUrl != null) {
						byte[] imageData = AdCacheUtil.read(
								AdResourceUtil.toCacheKey(imgUrl), getContext());
						if (imageData == null) {
							adRequester.requestAdSilently(getContext(), imgUrl, messageHandler, 0);
						} else {
							Message imgMessage = Message.obtain();
							imgMessage.what = 7;

							// GIF data goes to the handler as raw bytes with arg1 1, other images
							// as a decoded bitmap with arg1 0; the URL travels in the bundle under
							// "url".
							if (AdResourceUtil.getFileName(imgUrl).toLowerCase()
									.endsWith(".gif")) {
								imgMessage.arg1 = 1;
								imgMessage.obj = imageData;
							} else {
								Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0,
										imageData.length);
								// Undecodable cached data triggers a fresh download and returns
								// without sending a message, so the switch waits for the download
								// result.
								if (bitmap == null) {
									adRequester.requestAdSilently(getContext(), imgUrl, messageHandler, 0);
									return;
								}
								imgMessage.arg1 = 0;
								imgMessage.obj = bitmap;
							}
							Bundle bundle = new Bundle();
							bundle.putString("url", imgUrl);
							imgMessage.setData(bundle);
							// Sending rather than switching directly means the image is applied
							// later on the handler's thread turn.
							messageHandler.sendMessage(imgMessage);
						}
					} else {
						reportError(10);// 加载不成功
						adInfo = null;
					}
				}
			} else {
				reportError(10);
				adInfo = null;
			}
		} else {
			reportError(10);
		}
	}

	/**
	 * 初始化广告条
	 * 
	 * @param adView
	 *            AdView实例
	 * @param bcolor
	 *            背景色
	 * @param tcolor
	 *            文本色
	 * @param stattime
	 *            统计时间
	 * @param alpha
	 *            透明度，限制在153-255之间
	 */
	private void initialize(Context context, AdView adView, int bcolor,
			int tcolor, int stattime, int alpha) {
		// Runs before anything else so errors can mark the configuration invalid; the guid is
		// still fetched even when it is invalid.
		checkManifestPermissions();
		
		// 获得guid
		try {
			guid = AdUtils.getGuid(context);
		} catch (Exception e) {
			guid = "error";
		}
		AdLog.trace("level1", "init guid = " + guid);
		// An early return leaves adRequester and statRecord null for this instance.
		if (!configValid) {
			return;
		}
		this.adView = adView;
		if (settingVersions == null)
			settingVersions = new SettingVersions();
		bannerInfo = new BannerInfo();
		bannerInfo.setWidth(-1);
		bannerInfo.setHeight(-1);

		// Created at most once per instance and only with location permissions. Cached location
		// bytes are read right after start so a value is available before the callback arrives.
		if (lbsService == null && !hasBlockedLBSPermission) {
			lbsService = new QLBSService(context, this,
					"YOUR_LBS_APP_ID", "YOUR_LBS_KEY",
					"MobWIN_TEST");
			lbsData = null;
			lbsService.a();
			lbsData = AdCacheUtil.readLbsData(getContext());
			AdLog.trace("DEVLOGLBS", "qLbsService create.");
		}
		adRequester = new AdRequester();

		// 统计
		statRecord = new AdPlayReporter(); //初始化广告上报数据
		
		// 广告条显示设置
		settings.backgroundColor = bcolor;
		AdDisplaySettings.defaultBackgroundColor = bcolor;
		settings.statTime = stattime;
		AdDisplaySettings.defaultStatTime = stattime;
		// Clamps alpha into 153 to 255, so 100 becomes 153 and 300 becomes 255. The result is also
		// stored as the static default that applyConfig restores when the server says to use
		// defaults.
		if (alpha < 153) {
			settings.alpha = 153;
			AdDisplaySettings.defaultAlpha = 153;
		} else if (alpha > 255) {
			settings.alpha = 255;
			AdDisplaySettings.defaultAlpha = 255;
		} else {
			settings.alpha = alpha;
			AdDisplaySettings.defaultAlpha = alpha;
		}
		settings.textColor = tcolor;
		AdDisplaySettings.defaultTextColor = tcolor;

		// SDK配置实例初始化
		if (adConfig == null)
			adConfig = new AdConfig();
		adConfig.load(context);
		if (settingVersions != null && adConfig != null) { // 同步配置版本
			settingVersions.setConfigVersion(adConfig.getSdkConfigVersion());
			settingVersions.setSettingsVersion(adConfig.getAppConfigVersion());
		}
		// 初始化缓存最大值
		AdCacheUtil.setCacheLimit(adConfig.getCacheLimit(), getContext());
		applyConfig();
		AdLog.trace("AdModel", "color " + bcolor + " " + alpha);
		// The first banner in a new context resets the count to 1 and sends an activation or
		// launch report instead of an ad request. Later banners request ads while the count stays
		// within getMaxAdViews: with a limit of 2, the third banner only logs.
		if (AppContext.appContext != context) { // AdView不在同一上下文（与当前不是不同Activity，也不是Activity中多个AdView）
			AppContext.appContext = context;
			AppContext.bannerCount = 1;
			loadAdRequest(); // 请求配置
		} else {
			AppContext.bannerCount++; // 同一Activity中第N个广告
			if (AppContext.bannerCount <= adConfig.getMaxAdViews()) {
				requestAd();
				// 广告条全局计数器（位于Activity中的某一个AdView）
				displayCount = AppContext.bannerCount;
			} else {
				AdLog.debug("AdModel", "too many amodels");
			}
		}
	}

	/**
	 * 获取adid
	 * 
	 * @return
	 */
	public static String getAdId() {
		return adId;
	}

	/**
	 * Codes 520193 to 520224 and any unlisted code report 1; only 520240 reports 13.
	 */
	void handleErrorCode(int code) {

		if (code >= 520193 && code <= 520224) { // 无广告
			reportError(1); // 无广告错误代码
		} else if (code == 520240) { // 关闭
			reportError(13);
		} else { // loadfail
			reportError(1);
		}
	}

	/**
	 * Can run before initialize copies the constructor colors, so it uses whatever the shared
	 * display settings hold at that moment.
	 */
	private void showErrorMessage(String error) {

		// 各种公共组件
		int adWidth = AdResourceUtil.getAdWidth(getContext());
		int adHeight = AdResourceUtil.getAdHeight(getContext());
		setBackgroundDrawable(new BitmapDrawable(AdBitmapFactory.createBackground(adWidth,
				adHeight, settings.backgroundColor, settings.alpha))); // 设置背景

		RelativeLayout.LayoutParams lpTextView = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lpTextView.addRule(RelativeLayout.CENTER_IN_PARENT);
		lpTextView.topMargin = AdResourceUtil.toPixels(4, getContext());
		lpTextView.leftMargin = AdResourceUtil.toPixels(24, getContext());

		// 文本Label
		TextView textView = new TextView(getContext());
		textView.setText(error);
		textView.setTextColor(Color.WHITE);
		textView.setSelected(true);
		textView.setId(textViewId);

		addView(textView, lpTextView);
	}

	/**
	 * errorCode is set before resetStatistics so the report carries it; resetStatistics then
	 * clears it. A refresh is scheduled so the banner retries after the interval.
	 */
	final void reportError(int errorCode) {
		statRecord.errorCode = errorCode;
		scheduleRefresh();
		resetStatistics();

		// 回调接口
		if (adView != null && adView.getAdListener() != null)
			adView.getAdListener().onAdFailed(errorCode);
	}

	public static byte[] getLbsData() {
		return (!hasBlockedLBSPermission) ? lbsData : null;
	}

	public static String getAppId() {
		return appid;
	}

	public static boolean isTestMode() {
		return testMode;
	}

	public static String getAppChannel() {
		return appchannel;
	}

	public static boolean isSwitchOn() {
		return switchOn;
	}

	public static String getVersion() {
		return "1.4";
	}

	static String getGuid() {
		return guid;
	}

	/**
	 * 显示可见的广告条
	 */
	final void showAd() {
		// Any exception, including one from missing ad data, is printed; checkSize runs only if
		// nothing failed before it.
		try {
			if (contentView != null && adData.adInfo != null) {
				contentView.setMode(adData.adInfo.displayMode);
				if (findViewById(22) == null) { // 当前BannerView未被添加进AdModel
					RelativeLayout.LayoutParams contentViewParams = new RelativeLayout.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.FILL_PARENT);
					addView(contentView, contentViewParams);
				} else { // 当前BannerView已被添加进AdModel
					invalidate();
				}
			}
			checkSize(); // 检查广告条大小

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * * 检查广告条大小(小于父容器大小的百分比)
	 */
	final void checkSize() {
		// Walks the ancestors up to the root: visibility becomes 0 at the first invisible or gone
		// parent and 1 while parents are visible; with no parent below the root it stays
		// unchanged.
		bannerInfo.setHeight(getHeight());
		bannerInfo.setWidth(getWidth());
		ViewGroup parentView = (ViewGroup) getParent();
		View rootView = getRootView();
		while (parentView != null && parentView != rootView) {
			int parentViewVisibility = parentView.getVisibility();
			if (parentViewVisibility == View.INVISIBLE
					|| parentViewVisibility == View.GONE) {
				bannerInfo.setVisibility((byte) 0x00);
				AdLog.trace("parent_visible", parentView + " parent is no visible view");
				break;
			}
			bannerInfo.setVisibility((byte) 0x01);
			AdLog.trace("parent_visible", parentView + " parent is visible view");
			parentView = (ViewGroup) parentView.getParent();

		}
		AdLog.debug("BANNER_WIDTH", "BANNER_WIDTH :"
				+ String.valueOf(bannerInfo.getWidth()) + "  BANNER_HEIGHT: " + String.valueOf(bannerInfo.getHeight())
				+ " bannerVisibility: " + bannerInfo.getVisibility());

		// Zero sizes (not yet laid out) are skipped. Otherwise, with a ratio of 0.8 and a standard
		// width of 320, a width of 250 is under 256 and replaces the banner with an error text and
		// stops refresh.
		if (bannerInfo.getWidth() > 0
				&& bannerInfo.getWidth() < AdResourceUtil.getAdWidth(getContext())
						* adConfig.getMinSizeRatio()) {
			sizeTooSmall = true;
			cancelRefresh();

			removeAllViews();
			setOnClickListener(null);
			setOnTouchListener(null);

			showErrorMessage("AdWidth不能小于规定尺寸的80%，请重新设置");
		} else if (bannerInfo.getHeight() > 0
				&& bannerInfo.getHeight() < AdResourceUtil.getAdHeight(getContext())
						* adConfig.getMinSizeRatio()) {
			sizeTooSmall = true;
			cancelRefresh();

			removeAllViews();
			setOnClickListener(null);
			setOnTouchListener(null);

			showErrorMessage("AdHeight不能小于规定尺寸的80%，请重新设置");
		}
	}

	// 注册Activity回调
	final void registerActivityCallback() {
		// Casting to Activity throws ClassCastException if the view was built with any other
		// context.
		PictureManager.initPictureManager((Activity) getContext(), messageHandler);
	}

	private void notifyAdReceived() {
		if (adView != null && adView.getAdListener() != null)
			adView.getAdListener().onAdReceived();
	}

	/**
	 * Resends stored play data first if an earlier report failed, clearing the flag before
	 * sending. The load timer starts in any case, but the ad itself is requested only in refresh
	 * mode 2.
	 */
	final void requestAd() { // 发起广告请求
		AdLog.trace("AdModel", "" + adRequester);
		SharedPreferences sharedpreferences = getContext().getSharedPreferences(
				"mobwin", Context.MODE_PRIVATE);
		boolean reportAdPlay = sharedpreferences.getBoolean(
				"REPORTADPLAYDATAFAILED", false);
		
		if (reportAdPlay) {
			SharedPreferences.Editor editor = sharedpreferences.edit();
			editor.putBoolean("REPORTADPLAYDATAFAILED", false);
			editor.commit();
			statRecord = AdPlayReporter.load(getContext());
			adRequester.reportPlayData(getContext(), "http://ads.example/", statRecord, 0,
					bannerInfo, messageHandler);
		}
		requestTime = (int)System.currentTimeMillis();
		
		if (adConfig.getRefreshMode() == 2) {
			adRequester.requestAd(getContext(), "http://ads.example/",
					bannerInfo, settingVersions, messageHandler);
		}
	}

	/**
	 * Sends an activation report when no settings are stored yet, otherwise a launch report
	 * carrying both current config versions.
	 */
	private void loadAdRequest() {
		if (!ReportSender.hasSettings(getContext())) {
			adRequester.reportActivateApp(getContext(), "http://ads.example/",
					messageHandler);
		} else {
			adRequester.reportAppLaunch(getContext(), "http://ads.example/",
					adConfig.getSdkConfigVersion(), adConfig.getAppConfigVersion(), messageHandler);
		}
	}

	/**
	 * Removes child views before releasing them, recycles frame and main images, and clears
	 * AppContext so the next banner created is treated as the first in its context.
	 */
	private void destroyAd() {
		AdLog.trace("AdModel", "admodel destroy");
		cancelRefresh();

		removeAllViews();

		if (previousView != null) {
			previousView.release();
			previousView = null;
		}

		if (contentView != null) {
			contentView.release();
			contentView = null;
		}
		recycleImages();

		if (adData != null) {
			if (adData.image != null) {
				adData.image.recycle();
				adData.image = null;
			}

			adData = null;
		}
		AppContext.appContext = null;
		if (adRequester != null) {
			adRequester.release();
			adRequester = null;
		}
		adView = null;
	}
	
	/**
	 * Synchronized so two releases cannot both reach the service; the picture manager is released
	 * even without an LBS service.
	 */
	private synchronized void releaseLbs() {
		try {
			PictureManager.releaseInstance();
			if (lbsService != null && !hasBlockedLBSPermission) {
				lbsService.d();
				AdLog.trace("DEVLOGLBS", "qLbsService release.");
				lbsService = null;
			}
		} catch (Exception exception1) {
			exception1.printStackTrace();
		}
	}

	/**
	 * 跳转至下一广告
	 */
	final synchronized void switchAd() {

		setOnClickListener(null);
		setOnTouchListener(null);

		adData.adInfo = adInfo;
		adData.textInfo = new AdData.TextInfo(adInfo);

		// 调整View到正常尺寸
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
		lp.width = AdResourceUtil.getAdWidth(getContext());
		lp.height = AdResourceUtil.getAdHeight(getContext());
		setLayoutParams(lp);

		// 加入到本模块
		if (contentView != null) {
			previousView = contentView;
			previousView.setId(11);
		}
		contentView = new BannerView(getContext(), adData, settings, bannerInfo);
		contentView.setId(22);

		// 动画设置
		AdAnimationListener outListener = new AdAnimationListener(this);
		AdAnimationListener inListener = new AdAnimationListener(this);
		Animation[] animations = AdAnimationFactory.createAnimations(this,
				outListener, inListener, AnimationKind.SwitchAd);
		AdSwitchRunnable switchRunnable = new AdSwitchRunnable(this,
				animations[1]);
		AdSkipRunnable skipRunnable = new AdSkipRunnable(this);
		// PUSH starts the in-animation from the end of the out-animation; ZOOM and RIGHTIN only
		// attach the skip runnable to the in-animation.
		if (transitionType == TransitionType.PUSH) {
			outListener.endRunnable = switchRunnable;
			inListener.startRunnable = skipRunnable;
		} else if (transitionType == TransitionType.ZOOM) {
			inListener.startRunnable = skipRunnable;
		} else if (transitionType == TransitionType.RIGHTIN) {
			inListener.startRunnable = skipRunnable;
		}

		// When nothing is shown yet, or bannerInfo.visibility is 0, the switch runs without an
		// out-animation. pendingShow is set here, and onWindowVisibilityChanged ignores every
		// event until it is set.
		if (getChildCount() == 0 || bannerInfo.visibility == 0
				) {
			pendingShow = true;
			post(switchRunnable);
		} else {
			// Without an out-animation the switch is posted directly instead of waiting for it to
			// end.
			if (animations[0] == null)
				post(switchRunnable);
			else
				previousView.startAnimation(animations[0]);
		}

		notifyAdReceived(); // 回调,需要在动画初始化后

	}

	/**
	 * Recycles every frame bitmap and drops the list; failures are printed and stop the loop.
	 */
	private void recycleImages() {
		if (adData == null) {
			return;
		}

		try {
			if (adData != null && adData.frames != null) {
				for (int idx = 0; idx < adData.frames.size(); idx++) {
					AnimFrame frame = adData.frames.get(idx);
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

	// 上报本次播放数据并重置统计
	private void resetStatistics() {
		recordAdLoadTime();
		statRecord.reportDate = currentDate();
		if (adData != null && adData.adInfo != null) {
			adRequester.reportPlayData(getContext(), "http://ads.example/", statRecord,
					adData.adInfo.adId, bannerInfo, messageHandler);
		}else{
			adRequester.reportPlayData(getContext(), "http://ads.example/", statRecord,
					0, bannerInfo, messageHandler);
		}

		if (adData != null && adData.adInfo != null) {
			statRecord.adId = adData.adInfo.adId;
		} else {
			statRecord.adId = 0;
		}

		statRecord.startTime = System.currentTimeMillis();
		statRecord.endTime = System.currentTimeMillis();
		statRecord.displayTime = 0;
		statRecord.loadTime = 0;
		statRecord.errorCode = 0;
		statRecord.reportDate = "";// 清空currentDate
	}

	/**
	 * Reports only when an ad is shown and marks it reported; timing restarts in any case.
	 */
	final void refreshStatistics() { // 上报当前广告的播放数据并重新计时
		try {
			accumulateDisplayTime();
			statRecord.reportDate = currentDate();
			if (adData != null && adData.adInfo != null) {
				adRequester.reportPlayData(getContext(), "http://ads.example/", statRecord,
						adData.adInfo.adId, bannerInfo, messageHandler);
				statRecord.adId = adData.adInfo.adId;
				adData.reported = true;
			}
			statRecord.startTime = System.currentTimeMillis(); //广告展示开始时间
			statRecord.endTime = System.currentTimeMillis();
			statRecord.displayTime = 0;
			statRecord.loadTime = 0;
			statRecord.reportDate = "";
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * LBS结果回调
	 */
	@Override
	public void a(int result) {
		if (!hasBlockedLBSPermission && lbsService != null) {
			if (result == 1) {
				lbsService.e();
				lbsService.f();
				lbsData = lbsService.c();
				AdLog.debug("level2", "LBS数据获取成功 ="+lbsData);
				if(lbsData != null && lbsData.length > 0){
					AdCacheUtil.saveLbsData(getContext(), lbsData);
				}
				
				AdLog.debug("AdModel", "获取位置信息成功.");
			} else if (result == 0) {
				AdLog.debug("AdModel", "获取硬件位置信息失败.");
			} else {
				AdLog.debug("AdModel", "LBS启动失败,错误码=" + result);
			}
		}
		if (lbsService != null) {
			lbsService.b();
		}
	}

	/**
	 * switchOn is true only when the server sets the value 0. A server interval of 30 gives 30000
	 * ms. Any refresh mode other than 2 pauses the banner.
	 */
	public void applyConfig() {
		if (!adConfig.getSwitchSetting().useDefault) {
			switchOn = adConfig.getSwitchSetting().value == 0;
		} else {
			switchOn = false;
		}
		if (!adConfig.getIntervalSetting().useDefault) { // 服务器指定的刷新间隔
			interval = adConfig.getIntervalSetting().value * 1000;
			AdLog.debug("INTERVAL", "interval=" + interval);
		} else { // 缺省刷新间隔
			interval = 20000;
			AdLog.debug("INTERVAL", "interval=sdkInterval=" + interval);
		}
		if (!adConfig.useDefaultDisplay()) {
			settings.alpha = adConfig.getAlpha();
			settings.backgroundColor = adConfig.getBackgroundColor();
			settings.statTime = adConfig.getStatTime();
			settings.textColor = adConfig.getTextColor();
		} else {
			settings.alpha = AdDisplaySettings.defaultAlpha;
			settings.backgroundColor = AdDisplaySettings.defaultBackgroundColor;
			settings.statTime = AdDisplaySettings.defaultStatTime;
			settings.textColor = AdDisplaySettings.defaultTextColor;
		}
		if (adConfig.getRefreshMode() != 2) {
			pauseAd();
		}
	}
	
	/**
	 * 从窗口移除时释放资源
	 */
	@Override
	protected void onDetachedFromWindow() {
		AdLog.debug("TEST","onDetachedFromWindow~~~~");
		try {
			detached = true;
			if (configValid) {
				statRecord.endTime = System.currentTimeMillis();
				AppContext.appContext = null;
				destroyAd();
				releaseLbs();
			}
			super.onDetachedFromWindow();
		} catch (Exception exception1) {
			exception1.printStackTrace();
		}
	}

	/**
	 * 窗口可见性变化时暂停或恢复广告
	 */
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		AdLog.debug("TEST","onWindowVisibilityChanged!!!!"+visibility);
		if (configValid && !manualConfig && pendingShow) {
			AdLog.trace("TEST", "admonWindowVisibilityChanged" + visibility);
			super.onWindowVisibilityChanged(visibility);

			if (visibility == View.VISIBLE) {// 广告条可见
				if (adConfig.getRefreshMode() == 2) {
					resumeAd();
				}
			} else if (visibility == View.GONE) {// 广告条隐藏
				pauseAd();
			}
		}
	}
}
