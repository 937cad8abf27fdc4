/*
 * Exercises MainUI and OneFood under Robolectric: the loading dialog and the list of 16 foods,
 * pinyin prefix search, the detail dialog, the options menu with its sound switch, the back key,
 * and which layout the ad choice and SIM state pick. Everything persistent lives in the
 * preferences named by MainUI.packageName: UserGGOptions, SoundOpened and the saved date mYear,
 * mMonth, mDay. device runs before each test to sign the package and set UserGGOptions to 2.
 * start, shown and contentLayout are static so that Launch can reuse them.
 */
package com.lemon.foodnatuer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainUITest {
	private final Context context = RuntimeEnvironment.getApplication();

	/** The device's part: a signing signature, and by default an ad choice that picks the main layout. */
	@Before
	public void device() {
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
				new Signature[] { new Signature("3082") };
		// With a SIM present, 2 picks the main layout; 1, or an absent SIM, picks mainnocard, as
		// adChoicePicksTheLayoutAndIsDrawnOnce shows.
		prefs().edit().putInt("UserGGOptions", 2).commit();
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(MainUI.packageName, Context.MODE_PRIVATE);
	}

	/** Starts MainUI and waits until the loading thread's message has been handled. */
	static MainUI start() throws InterruptedException {
		MainUI activity = Robolectric.buildActivity(MainUI.class).setup().get();
		// Up to 500 rounds of 10 ms, about five seconds: each sleep lets the loading thread work,
		// and idling the main looper runs the message that dismisses the dialog. Past the limit it
		// returns anyway, and later asserts fail.
		for (int i = 0; i < 500 && activity.loadingDialog.isShowing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return activity;
	}

	static List<String> shown(MainUI activity) {
		ListAdapter adapter = ((ListView) activity.findViewById(R.id.ListView01)).getAdapter();
		List<String> names = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each adapter row is a Map whose ItemText entry holds the food name.
			names.add((String) ((Map) adapter.getItem(i)).get("ItemText"));
		}
		return names;
	}

	/**
	 * The tests read the list right after setText, so they rely on the filter running at once on
	 * the text change.
	 */
	private static void type(MainUI activity, String text) {
		((EditText) activity.findViewById(R.id.edit_text)).setText(text);
	}

	private static Menu menu(MainUI activity) {
		// A fresh RoboMenu filled by the activity; its item 2 is the sound switch, whose title
		// follows the saved setting.
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		return menu;
	}

	@Test
	public void startShowsLoadingDialogThenEveryRecord() throws Exception {
		MainUI activity = start();
		assertSame(activity.loadingDialog, ShadowDialog.getLatestDialog());
		assertEquals("正在读取数据", shadowOf(activity.loadingDialog).getTitle().toString());
		assertFalse(activity.loadingDialog.isShowing());
		assertEquals(16, activity.GetCount());
		List<String> names = shown(activity);
		assertEquals(16, names.size());
		assertEquals("苹果", names.get(0));
		assertTrue(names.contains("海带"));
	}

	@Test
	public void searchKeepsPinyinPrefixMatchesAndBlankRestores() throws Exception {
		MainUI activity = start();
		// Prefix match on pinyin: xi begins both xiangjiao and xigua; XIG matches only xigua, so
		// case is ignored; iang lies inside xiangjiao but not at its start, so nothing matches.
		type(activity, "xi");
		assertEquals(List.of("香蕉", "西瓜"), shown(activity));
		type(activity, "XIG");
		assertEquals(List.of("西瓜"), shown(activity));
		type(activity, "iang");
		assertTrue(shown(activity).isEmpty());
		// Whitespace-only text counts as blank and restores all 16.
		type(activity, "   ");
		assertEquals(16, shown(activity).size());
		type(activity, "li");
		assertEquals(List.of("梨"), shown(activity));
		type(activity, "");
		assertEquals(16, shown(activity).size());
	}

	@Test
	public void clickOpensDetailOfTheFoodShownEvenWhenFiltered() throws Exception {
		MainUI activity = start();
		type(activity, "sh");
		assertEquals(List.of("生姜", "山药"), shown(activity));
		ListView list = activity.findViewById(R.id.ListView01);
		// Position 1 of the filtered list is 山药, not the second food of the full list.
		list.performItemClick(null, 1, 1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("山药、薯蓣、怀山", shadowOf(dialog).getTitle().toString());
		TextView desc = dialog.findViewById(R.id.tvname);
		assertTrue(desc.getText().toString().startsWith("性平，味甘。补脾养胃"));
	}

	@Test
	public void menuAboutExitAndSoundSwitch() throws Exception {
		MainUI activity = start();
		Menu menu = menu(activity);
		assertEquals("关闭声音", menu.getItem(2).getTitle().toString());

		activity.onOptionsItemSelected(menu.findItem(Menu.FIRST));
		assertEquals("关于", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals(1, shadowOf(activity.settings.soundPool).getResourcePlaybacks(R.raw.button).size());

		// Menu.FIRST + 2 turns sound off: it writes SoundOpened 0 and renames the item 打开声音, and
		// while sound is off playSound adds no playback, so the count stays at 1.
		activity.onOptionsItemSelected(menu.findItem(Menu.FIRST + 2));
		assertEquals(0, prefs().getInt("SoundOpened", 1));
		assertEquals("打开声音", menu.getItem(2).getTitle().toString());
		activity.playSound(1);
		assertEquals(1, shadowOf(activity.settings.soundPool).getResourcePlaybacks(R.raw.button).size());

		// A new activity reads SoundOpened 0 back, so it starts silent; switching sound on then
		// writes 1 and plays the button sound.
		MainUI restarted = start();
		assertEquals("打开声音", menu(restarted).getItem(2).getTitle().toString());
		restarted.playSound(1);
		assertTrue(shadowOf(restarted.settings.soundPool).getResourcePlaybacks(R.raw.button).isEmpty());
		restarted.onOptionsItemSelected(menu(restarted).findItem(Menu.FIRST + 2));
		assertEquals(1, prefs().getInt("SoundOpened", 0));
		assertTrue(shadowOf(restarted.settings.soundPool).wasResourcePlayed(R.raw.button));

		activity.onOptionsItemSelected(menu.findItem(Menu.FIRST + 1));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backGoesHomeAndRecyclesKuguo() throws Exception {
		MainUI activity = start();
		// Cleared so that the first KuguoAdsManager log is the one the back key causes.
		ShadowLog.clear();
		// Back is consumed and sends the user home without finishing MainUI; OneFood's back
		// instead returns false and starts MainUI.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		Intent home = shadowOf(activity).getNextStartedActivity();
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertFalse(activity.isFinishing());
		assertEquals("recycle", ShadowLog.getLogsForTag("KuguoAdsManager").get(0).msg);

		OneFood food = Robolectric.buildActivity(OneFood.class).setup().get();
		assertFalse(food.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(MainUI.class.getName(), shadowOf(food).getNextStartedActivity().getComponent().getClassName());
	}

	private void offline() {
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	private static void storeDate(int daysAgo) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_YEAR, -daysAgo);
		// Calendar.MONTH counts from 0, so 1 is added; a negative daysAgo stores a date in the
		// future.
		prefs().edit().putInt("mYear", day.get(Calendar.YEAR)).putInt("mMonth", day.get(Calendar.MONTH) + 1)
				.putInt("mDay", day.get(Calendar.DAY_OF_MONTH)).commit();
	}

	@Test
	public void adChoicePicksTheLayoutAndIsDrawnOnce() throws Exception {
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
				.setSimState(TelephonyManager.SIM_STATE_ABSENT);
		assertEquals(R.layout.mainnocard, contentLayout(start()));

		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
				.setSimState(TelephonyManager.SIM_STATE_READY);
		assertEquals(R.layout.main, contentLayout(start()));
		prefs().edit().putInt("UserGGOptions", 1).commit();
		assertEquals(R.layout.mainnocard, contentLayout(start()));

		// With no stored choice the app draws 1 or 2, saves it and picks the layout from it; a
		// second start keeps the saved value instead of drawing again.
		prefs().edit().remove("UserGGOptions").commit();
		int layout = contentLayout(start());
		int drawn = prefs().getInt("UserGGOptions", 0);
		assertEquals(drawn == 1 ? R.layout.mainnocard : R.layout.main, layout);
		start();
		assertEquals(drawn, prefs().getInt("UserGGOptions", 0));
	}

	static int contentLayout(MainUI activity) {
		// Judged only by whether the window holds a com.tencent.mobwin.AdView: mainnocard if it
		// does, otherwise main.
		return hasAdView(activity.getWindow().getDecorView()) ? R.layout.mainnocard : R.layout.main;
	}

	private static boolean hasAdView(View view) {
		boolean found = view.getClass().getName().equals("com.tencent.mobwin.AdView");
		// Depth-first, stopping at the first match; the exact class name is compared, so
		// subclasses do not count.
		for (int i = 0; !found && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			found = hasAdView(((ViewGroup) view).getChildAt(i));
		}
		return found;
	}

	@Test
	public void adScheduleFollowsNetworkAndDays() throws Exception {
		MainUI activity = start();
		prefs().edit().remove("mYear").commit();
		activity.settings.checkAdSchedule(activity.dayLimit);
		assertEquals(Calendar.getInstance().get(Calendar.YEAR), prefs().getInt("mYear", 0));

		// Offline at 6 days since the saved date, the choice stays as it is, 2 or 1; at 7 days a
		// saved 1 is reset to 2.
		offline();
		storeDate(6);
		activity.settings.checkAdSchedule(activity.dayLimit);
		assertEquals(2, prefs().getInt("UserGGOptions", 0));
		prefs().edit().putInt("UserGGOptions", 1).commit();
		activity.settings.checkAdSchedule(activity.dayLimit);
		assertEquals(1, prefs().getInt("UserGGOptions", 0));
		storeDate(7);
		activity.settings.checkAdSchedule(activity.dayLimit);
		assertEquals(2, prefs().getInt("UserGGOptions", 0));
		// A date 400 days ahead gives -400 days since and no reset, so a saved 1 stays.
		storeDate(-400); // the clock was set back past the saved date's year
		prefs().edit().putInt("UserGGOptions", 1).commit();
		activity.settings.checkAdSchedule(activity.dayLimit);
		assertEquals(1, prefs().getInt("UserGGOptions", 0));
		assertEquals(-400, activity.settings.getDaysSinceSaved());

		// Removing the year again stores today's date without touching a saved 1.
		prefs().edit().putInt("UserGGOptions", 1).remove("mYear").commit();
		activity.settings.checkAdSchedule(activity.dayLimit);
		assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), prefs().getInt("mDay", 0));
		assertEquals(1, prefs().getInt("UserGGOptions", 0));
	}

	@Test
	public void connectivityBroadcastStoresTodayOnlyWhenConnected() throws Exception {
		start();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		prefs().edit().remove("mYear").commit();
		offline();
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		// Offline, the broadcast stores nothing and mYear stays unset; once online again, it
		// stores the current year.
		assertEquals(0, prefs().getInt("mYear", 0));

		shadowOf(cm).setActiveNetworkInfo(online);
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Calendar.getInstance().get(Calendar.YEAR), prefs().getInt("mYear", 0));
	}
}
