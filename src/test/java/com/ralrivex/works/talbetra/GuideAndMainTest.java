/*
 * Robolectric tests for the guide screen, the main screen and its menu. Each test builds
 * activities against the "idea" shared preferences and any alarm Clock stored through
 * ClockLogicImpl, then checks view text, background drawables, stored flags and started intents.
 * freshProcess runs before and after every test, so each starts from and leaves a restarted
 * process state through HostKit. store() writes one Clock, and the main screen is rebuilt
 * afterwards so it reads the new value.
 */
package com.ralrivex.works.talbetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvonix.android.ralrivex.logic.impl.ClockLogicImpl;
import com.torvonix.android.ralrivex.model.Clock;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GuideAndMainTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	@After
	public void freshProcess() throws Exception {
		HostKit.restartProcess();
	}

	private SharedPreferences idea() {
		// These preferences hold the flags the tests read and write: tf, mainOrNot,
		// checkedHoursText, clothesIndex and the two clickClothes flags.
		return context.getSharedPreferences("idea", Context.MODE_PRIVATE);
	}

	private static int bg(Activity a, int id) {
		// Returns the drawable resource the view's background was created from, so a test can tell
		// gougou1 from gougou2, or on from off.
		return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
	}

	private static Intent launcherIntent() {
		Intent main = new Intent(Intent.ACTION_MAIN);
		main.addCategory(Intent.CATEGORY_LAUNCHER);
		return main;
	}

	private static TalbeTraActivity main() {
		// setup() takes the activity through create, start and resume, so anything it does on
		// opening has already run when this returns.
		return Robolectric.buildActivity(TalbeTraActivity.class).setup().get();
	}

	@Test
	public void guideShowsUntilNoLongerTipIsCheckedThenStartGoesStraightToMain() {
		// the manifest's launcher is the guide
		assertEquals(GuideActivity.class.getName(), context.getPackageManager().queryIntentActivities(
				launcherIntent().setPackage(context.getPackageName()), 0).get(0).activityInfo.name);

		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, launcherIntent()).setup().get();
		assertFalse(guide.isFinishing());
		// With tf unset the guide stays open showing gougou1. Clicks on no_longer_tip, then
		// BtnImg, then BtnImg again flip tf to true, false and true, and the image follows with
		// gougou2 for true and gougou1 for false.
		assertEquals(R.drawable.gougou1, bg(guide, R.id.BtnImg));
		guide.findViewById(R.id.no_longer_tip).performClick();
		assertTrue(idea().getBoolean("tf", false));
		assertEquals(R.drawable.gougou2, bg(guide, R.id.BtnImg));
		guide.findViewById(R.id.BtnImg).performClick();
		assertFalse(idea().getBoolean("tf", true));
		assertEquals(R.drawable.gougou1, bg(guide, R.id.BtnImg));
		guide.findViewById(R.id.BtnImg).performClick();
		assertTrue(idea().getBoolean("tf", false));

		GuideActivity next = Robolectric.buildActivity(GuideActivity.class, launcherIntent()).setup().get();
		// Once tf is true, a launcher start of the guide finishes it at once and starts the main
		// screen.
		assertTrue(next.isFinishing());
		assertEquals(TalbeTraActivity.class.getName(),
				shadowOf(next).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void menuGuideShowsTheGuideAgainAndGoSettingReturnsToANewMain() {
		idea().edit().putBoolean("tf", true).commit();
		TalbeTraActivity main = main();
		// Guide from the menu sets mainOrNot to false and starts the guide for a result with
		// request code 1.
		assertTrue(shadowOf(main).clickMenuItem(R.id.item1));
		assertFalse(idea().getBoolean("mainOrNot", true));
		IntentForResult forResult = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(GuideActivity.class.getName(), forResult.intent.getComponent().getClassName());
		assertEquals(1, forResult.requestCode);

		// opened from the menu, the guide shows even though "no longer tip" is checked, once
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, forResult.intent).setup().get();
		assertFalse(guide.isFinishing());
		assertEquals(R.drawable.gougou2, bg(guide, R.id.BtnImg));
		// After showing, the guide has set mainOrNot back to true.
		assertTrue(idea().getBoolean("mainOrNot", false));

		// goSetting finishes the guide with RESULT_OK and starts a new main screen; passing that
		// result to the old main screen makes it finish.
		guide.findViewById(R.id.goSetting).performClick();
		assertTrue(guide.isFinishing());
		assertEquals(TalbeTraActivity.class.getName(),
				shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertEquals(Activity.RESULT_OK, shadowOf(guide).getResultCode());
		// the old main screen closes on the guide's result, the new one takes its place
		shadowOf(main).receiveResult(forResult.intent, shadowOf(guide).getResultCode(),
				shadowOf(guide).getResultIntent());
		assertTrue(main.isFinishing());
	}

	@Test
	public void mainShowsDateAnnouncementAndAlarmState() throws Exception {
		Settings.System.putString(context.getContentResolver(), Settings.System.TIME_12_24, "24");
		// The date is formatted before and after the build, and either value is accepted, so a
		// change of day during the build does not fail the test.
		String before = new SimpleDateFormat(context.getString(R.string.head_day)).format(new Date());
		TalbeTraActivity main = main();
		String after = new SimpleDateFormat(context.getString(R.string.head_day)).format(new Date());
		String date = ((TextView) main.findViewById(R.id.date)).getText().toString();
		assertTrue(date, date.equals(before) || date.equals(after));
		// nothing set yet: announcement off, no alarm time
		assertEquals(context.getString(R.string.noOn), text(main, R.id.timeField));
		assertEquals(R.drawable.off, bg(main, R.id.telltime_show));
		assertEquals("", text(main, R.id.timePoint));

		idea().edit().putString("checkedHoursText", "08:00,09:00").commit();
		// With a 24-hour setting, an enabled alarm at 7:05 shows as "07:05", and checkedHoursText
		// is shown as stored.
		store(true, 7, 5);
		main = main();
		assertEquals("08:00,09:00", text(main, R.id.timeField));
		assertEquals(R.drawable.on, bg(main, R.id.telltime_show));
		assertEquals("07:05", text(main, R.id.timePoint));
		assertEquals(R.drawable.on, bg(main, R.id.alarm_show));

		// the announcement switched off stores the noOn text; the alarm switched off
		idea().edit().putString("checkedHoursText", context.getString(R.string.noOn)).commit();
		store(false, 7, 5);
		main = main();
		assertEquals(R.drawable.off, bg(main, R.id.telltime_show));
		// A disabled alarm shows the noOn text in timePoint and the off drawable.
		assertEquals(context.getString(R.string.noOn), text(main, R.id.timePoint));
		assertEquals(R.drawable.off, bg(main, R.id.alarm_show));
	}

	@Test
	public void alarmTimeOnA12HourClock() throws Exception {
		Settings.System.putString(context.getContentResolver(), Settings.System.TIME_12_24, "12");
		String am = context.getString(R.string.am);
		String pm = context.getString(R.string.pm);
		// On a 12-hour clock, hour 0 shows as am 12 and hour 12 as pm 12; for example, 13:05
		// becomes pm 01:05 and 0:15 becomes am 12:15.
		int[][] cases = { { 0, 15 }, { 7, 5 }, { 12, 30 }, { 13, 5 }, { 23, 59 } };
		String[] expected = { am + " 12:15", am + " 07:05", pm + " 12:30", pm + " 01:05", pm + " 11:59" };
		for (int i = 0; i < cases.length; i++) {
			store(true, cases[i][0], cases[i][1]);
			// A new main screen is built for each case so it reads the clock just stored.
			assertEquals(expected[i], text(main(), R.id.timePoint));
		}
	}

	@Test
	public void outfitChoiceIsKeptForTheWidgetsAndWorn() {
		TalbeTraActivity main = main();
		int[] ids = { R.id.clothes0, R.id.clothes1, R.id.clothes2, R.id.clothes3 };
		for (int i = ids.length - 1; i >= 0; i--) {
			// Both widget flags are cleared before each click, so the asserts show that the click
			// itself sets them; clothesIndex records the button's position in ids.
			idea().edit().putBoolean("clickClothes1x1", false).putBoolean("clickClothes2x2", false).commit();
			main.findViewById(ids[i]).performClick();
			assertEquals(i, idea().getInt("clothesIndex", -1));
			assertTrue(idea().getBoolean("clickClothes1x1", false));
			assertTrue(idea().getBoolean("clickClothes2x2", false));
		}
		// the figure on screen wears the chosen outfit (clothes2: the d frames)
		main.findViewById(R.id.clothes2).performClick();
		// Half a second of looper time lets the figure's frames advance; clothes2 must show one of
		// the d1 to d4 frames.
		shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
		int worn = shadowOf(((ImageView) main.findViewById(R.id.main_Virgo)).getDrawable()).getCreatedFromResId();
		assertTrue(worn == R.drawable.d1 || worn == R.drawable.d2 || worn == R.drawable.d3 || worn == R.drawable.d4);
	}

	@Test
	public void menuFeedbackRateAndAbout() {
		TalbeTraActivity main = main();
		shadowOf(main).clickMenuItem(R.id.item2);
		// Feedback opens a chooser around an ACTION_SEND mail whose body carries ROM, API, Model
		// and Country lines and an IMEI entry.
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("service@acme.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals(context.getString(R.string.str_feedback_default_content_title, "TalbeTra"),
				mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String body = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(body, body.contains("ROM:" + Build.DISPLAY + "\n") && body.contains("API:" + Build.VERSION.SDK_INT + "\n")
				&& body.contains("Model:" + Build.MODEL + "\n") && body.contains("Country:"
				+ context.getResources().getConfiguration().locale.getCountry() + "\n") && body.contains("IMEI:"));

		shadowOf(main).clickMenuItem(R.id.item3);
		Intent rate = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		// Rate wraps a market details link for this app's own package in a chooser.
		assertEquals("market://details?id=com.ralrivex.works.talbetra", rate.getDataString());

		shadowOf(main).clickMenuItem(R.id.item4);
		assertEquals(AboutActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void moreOpensTheMarketOrTheWebPageOrToastsWithoutNetwork() {
		TalbeTraActivity main = main();
		View more = main.findViewById(R.id.gmore);
		// Without the store package installed, More opens WebViewActivity.
		more.performClick();
		assertEquals(WebViewActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		PackageInfo vending = new PackageInfo();
		vending.packageName = "com.android.vending";
		// Once the store package is installed, More sends a market search intent bound to that
		// package.
		shadowOf(context.getPackageManager()).installPackage(vending);
		more.performClick();
		Intent market = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://search?q=acme", market.getDataString());
		assertEquals("com.android.vending", market.getPackage());

		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE }) {
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, true, NetworkInfo.State.DISCONNECTED));
		}
		// With Wi-Fi and mobile both disconnected, no activity starts even though the store is
		// installed, and a no_net toast is shown instead.
		more.performClick();
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals(context.getString(R.string.no_net), ShadowToast.getTextOfLatestToast());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private void store(boolean enabled, int hour, int minute) throws Exception {
		// Only the hour and minute are set, so the alarm falls on today with the current seconds
		// and milliseconds. Template 11, loop type 3 and an empty gap list are passed as they
		// stand.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		Clock clock = new Clock();
		clock.setTemplateType(11);
		clock.setAlarmTime(c.getTimeInMillis());
		clock.setLoopType(3);
		clock.setLoopGapValueList(new ArrayList<Long>());
		clock.setEnabled(enabled);
		ClockLogicImpl.getInstance(context).addOrEditClock(clock);
	}
}
