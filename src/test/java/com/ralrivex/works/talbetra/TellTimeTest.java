/*
 * Exercises the hourly strike settings screen and the screens it opens: turning the strike on and
 * off, picking hours on the chime list, picking a voice style through the dialog and download
 * screens, setting the volume, and firing the strike alarm. Each test begins and ends with a fresh
 * set of logic singletons. setUp records every MediaPlayer Robolectric creates, so
 * assertStrikePlays can inspect the newest one. Screens that return a result are linked by hand:
 * the callee is built from the caller's request intent, clicked, and its result code and intent
 * are given back to the caller through returnResult. Kept settings are checked by opening the
 * screen again with open().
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
import android.content.pm.PackageInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zd.upload.DataManager;
import com.torvonix.android.ralrivex.logic.IAlarmPlayLogic;
import com.torvonix.android.ralrivex.logic.IStrikeLogic;
import com.torvonix.android.ralrivex.logic.impl.AlarmPlayLogicImpl;
import com.torvonix.android.ralrivex.logic.impl.StrikeLogicImpl;
import com.torvonix.android.ralrivex.model.StrikePackage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class TellTimeTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * JUnit makes a new instance for each test, so this holds the locale that was in force when
	 * that test began, which tearDown restores.
	 */
	private final Locale locale = Locale.getDefault();
	/**
	 * Filled by the create listener set in setUp; the last entry is the player made most recently.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
	/**
	 * Taken right after the reset in setUp, so it is built with this test's context and not a
	 * leftover one.
	 */
	private IStrikeLogic strike;

	@Before
	public void setUp() throws Exception {
		// The reset must come before getInstance, or strike could be a singleton still holding an
		// earlier test's context.
		HostKit.restartProcess();
		strike = StrikeLogicImpl.getInstance(context);
		// Robolectric calls this listener for each new MediaPlayer, including the ones the app
		// creates, which the test cannot reach otherwise.
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				players.add(player);
			}
		});
	}

	@After
	public void tearDown() throws Exception {
		Locale.setDefault(locale);
		// Clears the singletons again, so this test's context does not reach a test that runs
		// later.
		HostKit.restartProcess();
	}

	private static TellTimeActivity open() {
		return Robolectric.buildActivity(TellTimeActivity.class).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Passes the callee's result code and result intent to the caller, matched to the original
	 * request by its intent, as the system would do when the callee finishes.
	 */
	private static void returnResult(Activity caller, IntentForResult request, Activity callee) {
		shadowOf(caller).receiveResult(request.intent, shadowOf(callee).getResultCode(),
				shadowOf(callee).getResultIntent());
	}

	/** The strike sound plays, from the app's own raw sound, at this volume. */
	private void assertStrikePlays(String uri, float volume) {
		// Checks the newest player, which is the one the strike opened. The left volume is the
		// slider value divided by 100, so the default 80 gives 0.8f and 40 gives 0.4f, compared
		// within 0.001.
		assertTrue(AlarmPlayLogicImpl.getInstance(context).isPlaying());
		ShadowMediaPlayer player = shadowOf(players.get(players.size() - 1));
		assertEquals(DataSource.toDataSource(context, Uri.parse(uri)), player.getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		assertEquals(volume, player.getLeftVolume(), 0.001f);
	}

	@Test
	public void switchAndChosenHoursWithTheirText() {
		ShadowSettings.set24HourTimeFormat(true);
		TellTimeActivity screen = open();
		assertEquals(context.getString(R.string.enable), text(screen, R.id.choose_txt));
		assertEquals(context.getString(R.string.noOn), text(screen, R.id.start_stop));
		// One click on the switch turns the strike on and flips both labels.
		screen.findViewById(R.id.telltime_choose).performClick();
		assertTrue(strike.isEnabled());
		assertEquals(context.getString(R.string.disabled), text(screen, R.id.choose_txt));
		assertEquals(context.getString(R.string.started), text(screen, R.id.start_stop));

		screen.findViewById(R.id.ttelltime).performClick();
		IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(SetChimeActivity.class.getName(), request.intent.getComponent().getClassName());
		SetChimeActivity chime = Robolectric.buildActivity(SetChimeActivity.class, request.intent).setup().get();
		ListView list = (ListView) chime.findViewById(R.id.chimeTimeListView);
		// List positions 0, 12 and 13 stand for hours 0, 12 and 13, which the next screen shows as
		// "00:00,12:00,13:00".
		shadowOf(list).performItemClick(0);
		shadowOf(list).performItemClick(12);
		shadowOf(list).performItemClick(13);
		chime.findViewById(R.id.chimeOk).performClick();
		assertTrue(chime.isFinishing());
		returnResult(screen, request, chime);

		assertEquals("00:00,12:00,13:00", text(screen, R.id.checkedHours));
		assertEquals(context.getString(R.string.str_strike_setting_enabled), ShadowToast.getTextOfLatestToast());
		// The kept array holds one flag per hour, 24 in all, and exactly the three picked hours
		// must be true.
		boolean[] hours = strike.getHourOfDayStates();
		for (int h = 0; h < 24; h++) {
			assertEquals("hour " + h, h == 0 || h == 12 || h == 13, hours[h]);
		}
		// The strike alarm must be in the future, on the hour, and at one of the chosen hours; for
		// example, at 12:30 it should be 13:00.
		Calendar next = Calendar.getInstance();
		next.setTimeInMillis(HostKit.alarm(StrikeLogicImpl.ACTION_STRIKE).triggerAtTime);
		assertTrue(next.getTimeInMillis() > System.currentTimeMillis());
		assertTrue(hours[next.get(Calendar.HOUR_OF_DAY)] && next.get(Calendar.MINUTE) == 0);

		// on a 12-hour clock the next visit writes the same hours with am/pm
		ShadowSettings.set24HourTimeFormat(false);
		// The same hours on a 12-hour clock: hour 0 is "am 12:00", hour 12 is "pm 12:00" and hour
		// 13 is "pm 01:00".
		screen = open();
		assertEquals("am 12:00,pm 12:00,pm 01:00", text(screen, R.id.checkedHours));
		// A second click turns the strike off, and the strike alarm is gone afterwards.
		screen.findViewById(R.id.telltime_choose).performClick();
		assertFalse(strike.isEnabled());
		assertNull(HostKit.alarm(StrikeLogicImpl.ACTION_STRIKE));
		assertEquals(context.getString(R.string.enable), text(screen, R.id.choose_txt));
		assertEquals(context.getString(R.string.noOn), text(screen, R.id.start_stop));
	}

	@Test
	public void styleIsAVoicePackageInChineseAndTheDownloadScreenElsewhere() {
		Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
		TellTimeActivity screen = open();
		assertEquals(context.getString(R.string.tdesign2), text(screen, R.id.strikeRingChoose));
		// The strike is turned on before the style button is pressed, so the dialog's request
		// carries StrikeIsEnable as true.
		screen.findViewById(R.id.telltime_choose).performClick();
		screen.findViewById(R.id.tdesign).performClick();
		IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(DialogActivity.class.getName(), request.intent.getComponent().getClassName());
		assertTrue(request.intent.getBooleanExtra("StrikeIsEnable", false));

		// the standard voice not installed: its download screen, and no choice comes back
		DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, request.intent).setup().get();
		// The standard voice is not installed yet, so picking it finishes the dialog with
		// RESULT_CANCELED and opens its download screen instead of returning a choice.
		dialog.findViewById(R.id.linearLayoutD3).performClick();
		assertTrue(dialog.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(dialog).getResultCode());
		Intent download = shadowOf(dialog).getNextStartedActivity();
		assertEquals(DownloadActivity.class.getName(), download.getComponent().getClassName());
		DownloadActivity downloadScreen = Robolectric.buildActivity(DownloadActivity.class, download).setup().get();
		assertEquals(context.getString(R.string.strike_stand), text(downloadScreen, R.id.ad_words));

		// nor the sweet voice: its pack is downloaded under its own name
		dialog = Robolectric.buildActivity(DialogActivity.class, request.intent).setup().get();
		dialog.findViewById(R.id.linearLayoutD4).performClick();
		downloadScreen = Robolectric.buildActivity(DownloadActivity.class, shadowOf(dialog).getNextStartedActivity()).setup().get();
		assertEquals(context.getString(R.string.strike_sweet), text(downloadScreen, R.id.ad_words));
		// Storage is reported as mounted, and the services started so far are cleared, so the next
		// getNextStartedService returns the pack download this click starts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		downloadScreen.findViewById(R.id.try_btn).performClick();
		Intent pack = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(DownloadService.class.getName(), pack.getComponent().getClassName());
		assertTrue(pack.getStringExtra("url").endsWith("zdstrike_sweet.apk"));
		assertEquals(context.getString(R.string.bslssz3), pack.getStringExtra("apkName"));

		// installed: chosen, shown and kept
		PackageInfo standard = new PackageInfo();
		// With the standard voice's package installed, the same choice becomes valid and the
		// dialog returns RESULT_OK.
		standard.packageName = "com.torvonix.android.zdclockstrike.standard";
		shadowOf(context.getPackageManager()).installPackage(standard);
		dialog = Robolectric.buildActivity(DialogActivity.class, request.intent).setup().get();
		dialog.findViewById(R.id.linearLayoutD3).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
		returnResult(screen, request, dialog);
		assertEquals(context.getString(R.string.bslssz2), text(screen, R.id.strikeRingChoose));
		StrikePackage chosen = strike.getStrikePackage();
		assertEquals(1, chosen.getType());
		assertEquals(standard.packageName, chosen.getPackageName());
		// A newly opened screen shows the same label, so the choice was kept and not only
		// displayed.
		assertEquals(context.getString(R.string.bslssz2), text(open(), R.id.strikeRingChoose));

		// chosen while off: the built-in chime, shown on the next start too
		screen.findViewById(R.id.telltime_choose).performClick();
		screen.findViewById(R.id.tdesign).performClick();
		request = shadowOf(screen).getNextStartedActivityForResult();
		dialog = Robolectric.buildActivity(DialogActivity.class, request.intent).setup().get();
		dialog.findViewById(R.id.linearLayoutD2).performClick();
		returnResult(screen, request, dialog);
		assertEquals(0, strike.getStrikePackage().getType());
		assertEquals(context.getString(R.string.tdesign2), text(open(), R.id.strikeRingChoose));

		// another language: the download screen says only the built-in chime is there
		Locale.setDefault(Locale.US);
		// In US English the style button opens the download screen directly, as a plain start
		// rather than a start for result, and it says that only the built-in chime is available.
		screen = open();
		assertEquals(context.getString(R.string.tdesign2), text(screen, R.id.strikeRingChoose));
		screen.findViewById(R.id.tdesign).performClick();
		download = shadowOf(screen).getNextStartedActivity();
		assertEquals(DownloadActivity.class.getName(), download.getComponent().getClassName());
		downloadScreen = Robolectric.buildActivity(DownloadActivity.class, download).setup().get();
		assertEquals(context.getString(R.string.stike_when_english), text(downloadScreen, R.id.ad_words));
	}

	@Test
	public void volumeIsKeptAndPreviewedWhenTheDragEnds() {
		// Registers the raw sound with Robolectric's player as one second of media, so the shadow
		// player can open and start it.
		String uri = HostKit.playable(R.raw.ralrivex_strike);
		TellTimeActivity screen = open();
		SeekBar volume = (SeekBar) screen.findViewById(R.id.volume);
		// 80 is the slider's starting value, before anything has been kept.
		assertEquals(80, volume.getProgress());
		volume.setProgress(40);
		// The end of a drag is simulated by calling the listener's onStopTrackingTouch by hand.
		// After it, 40 is kept, and the preview plays at 0.4.
		shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
		assertEquals(40, strike.getStrikeMediaSettings().getVolumeValue());
		assertStrikePlays(uri, 0.4f);
		assertEquals(40, ((SeekBar) open().findViewById(R.id.volume)).getProgress());
	}

	@Test
	public void strikeAlarmPlaysAtAChosenHourOnly() throws Exception {
		// The test reads the current hour h and then fires the alarm. If the hour turned in
		// between, the wrong hour would be checked, so the test first waits past a turn that is
		// less than 2 seconds away.
		HostKit.awayFromTurnOf(Calendar.HOUR_OF_DAY);
		String uri = HostKit.playable(R.raw.ralrivex_strike);
		IAlarmPlayLogic player = AlarmPlayLogicImpl.getInstance(context);
		// The play count is stored under today's date in yyyy-MM-dd form, the key read back below.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		int h = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

		boolean[] hours = new boolean[24];
		// Only the next hour is chosen, with 23 wrapping to 0. For example, at 14:xx only hour 15
		// is set, so firing now must play nothing and leave the count at 0.
		hours[(h + 1) % 24] = true;
		strike.enabled(hours);
		HostKit.fire(HostKit.alarm(StrikeLogicImpl.ACTION_STRIKE));
		assertFalse(player.isPlaying());
		assertEquals(0, DataManager.getInstance().readFromFile(context, today, "bo"));

		hours[h] = true;
		// The current hour is now chosen as well. The alarm is looked up again after enabled, and
		// it now plays at the default volume of 0.8 and counts 1 play.
		strike.enabled(hours);
		HostKit.fire(HostKit.alarm(StrikeLogicImpl.ACTION_STRIKE));
		assertStrikePlays(uri, 0.8f);
		assertEquals(1, DataManager.getInstance().readFromFile(context, today, "bo"));
	}
}
