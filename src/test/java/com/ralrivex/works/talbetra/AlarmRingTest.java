/*
 * Robolectric tests of the ringing path for clock template 11: storing a clock through
 * ClockLogicImpl, firing the alarm scheduled for ACTION_ALARM, opening AlarmActivity, and the
 * screen's stop, snooze and back actions. HostKit.restartProcess runs before and after every test,
 * and setUp fetches the logic and player singletons only after it. A ShadowMediaPlayer create
 * listener keeps the latest MediaPlayer so playback source and state can be checked. Expected
 * times are bracketed by clock reads taken around each action rather than compared to a fixed
 * instant.
 */
package com.ralrivex.works.talbetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.TextView;

import com.torvonix.android.ralrivex.logic.IAlarmPlayLogic;
import com.torvonix.android.ralrivex.logic.impl.AlarmPlayLogicImpl;
import com.torvonix.android.ralrivex.logic.impl.ClockLogicImpl;
import com.torvonix.android.ralrivex.model.Clock;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AlarmRingTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private ClockLogicImpl logic;
	private IAlarmPlayLogic player;
	/**
	 * Set by the create listener in setUp to the most recently created MediaPlayer; null until the
	 * code under test creates one.
	 */
	private MediaPlayer lastPlayer;
	private String alarmSound;

	@Before
	public void setUp() throws Exception {
		HostKit.restartProcess();
		HostKit.syncDeviceClock();
		logic = (ClockLogicImpl) ClockLogicImpl.getInstance(context);
		player = AlarmPlayLogicImpl.getInstance(context);
		// Expected URI string of the raw alarm sound, compared with the player's data source in
		// the first test.
		alarmSound = HostKit.playable(R.raw.ralrivex_alarm);
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(MediaPlayer mp, ShadowMediaPlayer shadow) {
				lastPlayer = mp;
			}
		});
	}

	@After
	public void tearDown() throws Exception {
		HostKit.restartProcess();
	}

	/** Clock 11 at now's minute moved by minutes, stored as the settings screen stores it. */
	private Clock save(int loopType, int minutes, long delay) throws Exception {
		// Keeps the current seconds and milliseconds and moves only by whole minutes, so minutes 0
		// gives a time at or just before the moment of storing.
		Calendar time = Calendar.getInstance();
		time.add(Calendar.MINUTE, minutes);
		Clock clock = new Clock();
		clock.setTemplateType(11);
		clock.setEnabled(true);
		clock.setAlarmTime(time.getTimeInMillis());
		clock.setLoopType(loopType);
		clock.setDelayTime(delay);
		logic.addOrEditClock(clock);
		// Returns the copy read back from storage by template type, not the object built here;
		// tests pass it on to delayByUser.
		return logic.getClockByTID(11);
	}

	/** The ring screen, opened with the intent LaterBaseAlarmReceiver sends. */
	private AlarmActivity ring() {
		// Reads the clock from storage again, so the screen sees exactly what save stored.
		Intent intent = new Intent(context, AlarmActivity.class);
		intent.putExtra(AlarmActivity.EXTRA_KEY_CLOCK, logic.getClockByTID(11));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return Robolectric.buildActivity(AlarmActivity.class, intent).setup().get();
	}

	private static long alarmAt() {
		// Throws NullPointerException when no clock alarm is scheduled, because the tests expect
		// HostKit.alarm to give null in that case.
		return HostKit.alarm(ClockLogicImpl.ACTION_ALARM).triggerAtTime;
	}

	@Test
	public void dueAlarmOpensTheRingScreenWithTheClock() throws Exception {
		// With minutes 0 the time has passed by the time the clock is stored, so a daily clock
		// (loop type 3) is not due now, and firing its alarm must open nothing.
		Clock clock = save(3, 0, 1000);
		// not due yet: nothing opens
		HostKit.fire(HostKit.alarm(ClockLogicImpl.ACTION_ALARM));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// snoozed for a second, it comes due
		logic.delayByUser(clock);
		ShadowAlarmManager.ScheduledAlarm due = HostKit.alarm(ClockLogicImpl.ACTION_ALARM);
		// Sleeps until the trigger time plus a 20 ms margin; Math.max keeps the sleep at zero when
		// that time has already passed.
		Thread.sleep(Math.max(0, due.triggerAtTime - System.currentTimeMillis()) + 20);
		HostKit.fire(due);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AlarmActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(11, ((Clock) intent.getSerializableExtra(AlarmActivity.EXTRA_KEY_CLOCK)).getTemplateType());

		// The player is checked only after the screen is set up from the intent the alarm started.
		ActivityController<AlarmActivity> screen = Robolectric.buildActivity(AlarmActivity.class, intent).setup();
		assertTrue(player.isPlaying());
		assertEquals(DataSource.toDataSource(context, Uri.parse(alarmSound)), shadowOf(lastPlayer).getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(lastPlayer).getState());
		// the screen hears the minutes while it lives
		Intent tick = new Intent(Intent.ACTION_TIME_TICK);
		// Exactly one ACTION_TIME_TICK receiver while the screen is alive and none after destroy,
		// so the screen has to unregister in its teardown.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(tick).size());
		screen.pause().stop().destroy();
		assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(tick).size());
	}

	@Test
	public void stopDisablesAOnceClockAndMovesARepeatingOneOn() throws Exception {
		// Loop type 5 is the once repeat, due two minutes ahead, with a 300000 ms (five minute)
		// snooze.
		save(5, 2, 300000);
		AlarmActivity screen = ring();
		screen.findViewById(R.id.ib_stop).performClick();
		assertFalse(player.isPlaying());
		assertTrue(screen.isFinishing());
		assertFalse(logic.getClockByTID(11).isEnabled());
		// Stopping a once clock both disables it and leaves no clock alarm scheduled.
		assertNull(HostKit.alarm(ClockLogicImpl.ACTION_ALARM));

		// a daily clock, snoozed, goes back to its own time
		Clock daily = save(3, -1, 300000);
		long ownTime = alarmAt();
		logic.delayByUser(daily);
		assertTrue(alarmAt() < ownTime);
		ring().findViewById(R.id.ib_stop).performClick();
		assertTrue(logic.getClockByTID(11).isEnabled());
		// Stop puts the daily alarm back to its own time exactly, to the millisecond.
		assertEquals(ownTime, alarmAt());
	}

	@Test
	public void snoozeShowsTheNextTimeReschedulesAndIsTakenOnce() throws Exception {
		// 24-hour format, so the screen's next-ring text matches the "HH:mm" pattern built below.
		ShadowSettings.set24HourTimeFormat(true);
		save(3, 2, 300000);
		AlarmActivity screen = ring();
		HostKit.awayFromTurnOf(Calendar.MINUTE);
		HostKit.syncDeviceClock();
		long before = System.currentTimeMillis();
		screen.findViewById(R.id.ib_later).performClick();
		long after = System.currentTimeMillis();

		assertFalse(player.isPlaying());
		// The new alarm lies in the five-minute window measured from the clock reads taken just
		// before and just after the click.
		assertTrue(alarmAt() >= before + 300000 && alarmAt() <= after + 300000);
		// Built from before + 300000 only, so it matches the screen only while before and after
		// fall in the same minute.
		String next = new SimpleDateFormat("HH:mm").format(before + 300000);
		assertEquals(context.getString(R.string.next_ring) + next,
				((TextView) screen.findViewById(R.id.next_time)).getText().toString());
		// After one snooze the later button stops taking clicks and shows the later_disable
		// drawable.
		assertFalse(screen.findViewById(R.id.ib_later).isClickable());
		assertEquals(R.drawable.later_disable,
				shadowOf(screen.findViewById(R.id.ib_later).getBackground()).getCreatedFromResId());
		// back after the snooze does not snooze again
		screen.onBackPressed();
		// The delay count stays at 1; a second snooze on back would make it 2.
		assertEquals(1, logic.getClockByTID(11).getDelayCount());
	}

	@Test
	public void backSnoozes() throws Exception {
		save(3, 2, 300000);
		AlarmActivity screen = ring();
		long before = System.currentTimeMillis();
		// Back on a ringing screen acts as a snooze: it stops the player, finishes the screen and
		// schedules the alarm five minutes ahead.
		screen.onBackPressed();
		assertFalse(player.isPlaying());
		assertTrue(screen.isFinishing());
		assertTrue(alarmAt() >= before + 300000 && alarmAt() <= System.currentTimeMillis() + 300000);
	}
}
