/*
 * Tests the scheduling rules of ClockLogicImpl and StrikeLogicImpl directly, without screens. They
 * cover the trigger time each loop type gets, the refused custom repeats and loop types, the
 * limits on snoozing, and the hourly strike. Each clock is template 11 with a 60000 ms snooze. It
 * is stored through addOrEditClock, after which the trigger time of the scheduled ACTION_ALARM
 * alarm is read.
 */
package com.ralrivex.works.talbetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.torvonix.android.ralrivex.engine.InvalidLoopGapValueListException;
import com.torvonix.android.ralrivex.logic.IClockLogic;
import com.torvonix.android.ralrivex.logic.IStrikeLogic;
import com.torvonix.android.ralrivex.logic.impl.ClockLogicImpl;
import com.torvonix.android.ralrivex.logic.impl.StrikeLogicImpl;
import com.torvonix.android.ralrivex.logic.impl.exception.ClockCannotDelayException;
import com.torvonix.android.ralrivex.logic.impl.exception.DelayCountOutMaxException;
import com.torvonix.android.ralrivex.logic.impl.exception.UnsupportLoopTypeException;
import com.torvonix.android.ralrivex.model.Clock;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClockRulesTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private IClockLogic logic;

	@Before
	public void setUp() throws Exception {
		HostKit.restartProcess();
		logic = ClockLogicImpl.getInstance(context);
	}

	@After
	public void tearDown() throws Exception {
		HostKit.restartProcess();
	}

	private static Clock clock(Calendar time, int loopType, Long... days) {
		Clock clock = new Clock();
		clock.setTemplateType(11);
		clock.setEnabled(true);
		clock.setAlarmTime(time.getTimeInMillis());
		clock.setLoopType(loopType);
		// A null days array, from the explicit (Long[]) null cast, stores a null list, which is
		// not the same as an empty one.
		clock.setLoopGapValueList(days == null ? null : Arrays.asList(days));
		clock.setDelayTime(60000);
		return clock;
	}

	/** now's minute moved by minutes, seconds 0. */
	private static Calendar minuteFromNow(int minutes) {
		Calendar c = Calendar.getInstance();
		// Seconds and milliseconds are cleared so that expected and scheduled times compare
		// exactly at the whole minute.
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.MINUTE, minutes);
		return c;
	}

	private static Calendar days(Calendar c, int days) {
		// Works on a clone so the caller's calendar is left alone; adding DAY_OF_MONTH keeps the
		// time of day.
		Calendar d = (Calendar) c.clone();
		d.add(Calendar.DAY_OF_MONTH, days);
		return d;
	}

	private static long ms(Calendar c, int days) {
		return days(c, days).getTimeInMillis();
	}

	private static Long dow(Calendar c) {
		// Calendar weekday as a Long, the list's element type: Sunday 1 to Saturday 7.
		return Long.valueOf(c.get(Calendar.DAY_OF_WEEK));
	}

	private long ringsAt(Clock clock) throws Exception {
		logic.addOrEditClock(clock);
		return HostKit.alarm(ClockLogicImpl.ACTION_ALARM).triggerAtTime;
	}

	@Test
	public void nextRingTimeForEachLoopAcrossMidnightAndTheWeeksEnd() throws Exception {
		// a minute's turn while this runs moves neither expectation
		Calendar past = minuteFromNow(-1);
		// One minute behind and two ahead keep each time on its side of now even if a minute turns
		// during the test.
		Calendar soon = minuteFromNow(2);
		// daily and once: a time still to come today rings today, a passed one tomorrow
		assertEquals(ms(soon, 0), ringsAt(clock(soon, 3)));
		assertEquals(ms(past, 1), ringsAt(clock(past, 3)));
		assertEquals(ms(soon, 0), ringsAt(clock(soon, 5)));
		assertEquals(ms(past, 1), ringsAt(clock(past, 5)));
		// weekly: the first chosen day ahead; the passed time on today's weekday waits a week
		assertEquals(ms(soon, 0), ringsAt(clock(soon, 2, dow(soon))));
		assertEquals(ms(past, 7), ringsAt(clock(past, 2, dow(past))));
		// Weekdays four and two days ahead: the nearer, two days on, wins although it comes second
		// in the list.
		assertEquals(ms(past, 2), ringsAt(clock(past, 2, dow(days(past, 4)), dow(days(past, 2)))));
		// the day before today's weekday comes round after the week's end
		assertEquals(ms(soon, 6), ringsAt(clock(soon, 2, dow(days(soon, -1)))));
	}

	@Test
	public void refusedRepeatsStoreNothing() throws Exception {
		Calendar soon = minuteFromNow(2);
		// Refused custom lists: empty, null, 0 and 8, the last two outside Calendar's weekday
		// range of 1 to 7.
		List<Clock> refused = Arrays.asList(clock(soon, 2), clock(soon, 2, (Long[]) null),
				clock(soon, 2, 0L), clock(soon, 2, 8L));
		for (Clock c : refused) {
			try {
				logic.addOrEditClock(c);
				fail("custom repeat " + c.getLoopGapValueList() + " taken");
			} catch (InvalidLoopGapValueListException e) {
				// refused
			}
		}
		try {
			// Loop type 4 is refused with its own exception.
			logic.addOrEditClock(clock(soon, 4));
			fail("loop type 4 taken");
		} catch (UnsupportLoopTypeException e) {
			// refused
		}
		// The refusals leave nothing stored and no alarm scheduled.
		assertNull(logic.getClockByTID(11));
		assertNull(HostKit.alarm(ClockLogicImpl.ACTION_ALARM));
	}

	@Test
	public void snoozeNeedsALengthAndTheEleventhInARowEndsTheRinging() throws Exception {
		Clock noDelay = clock(minuteFromNow(2), 3);
		// A zero snooze length makes delayByUser throw ClockCannotDelayException.
		noDelay.setDelayTime(0);
		logic.addOrEditClock(noDelay);
		try {
			logic.delayByUser(noDelay);
			fail("snoozed with no length");
		} catch (ClockCannotDelayException e) {
			// refused
		}

		Calendar past = minuteFromNow(-1);
		Clock clock = clock(past, 3);
		logic.addOrEditClock(clock);
		// Ten snoozes in a row each succeed, each set one snooze length (60000 ms) after the
		// moment of the call.
		for (int i = 0; i < 10; i++) {
			long before = System.currentTimeMillis();
			logic.delayByUser(clock);
			long at = HostKit.alarm(ClockLogicImpl.ACTION_ALARM).triggerAtTime;
			assertTrue(at >= before + 60000 && at <= System.currentTimeMillis() + 60000);
		}
		try {
			// The eleventh snooze in a row throws DelayCountOutMaxException.
			logic.delayByUser(clock);
			fail("an 11th snooze in a row");
		} catch (DelayCountOutMaxException e) {
			// refused
		}
		// the refused one ends the ringing: tomorrow's ring may snooze again
		assertEquals(ms(past, 1), HostKit.alarm(ClockLogicImpl.ACTION_ALARM).triggerAtTime);
		// This snooze must not throw, which shows the count started again once the ringing ended.
		logic.delayByUser(clock);
	}

	@Test
	public void strikeAtTheNextChosenWholeHourAndNoneWhenOff() throws Exception {
		HostKit.awayFromTurnOf(Calendar.HOUR_OF_DAY);
		IStrikeLogic strike = StrikeLogicImpl.getInstance(context);
		int h = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		boolean[] hours = new boolean[24];
		// Hours h + 5 and h + 2, wrapped by mod 24 (h 23 gives 4 and 1); the nearer one, h + 2, is
		// expected.
		hours[(h + 5) % 24] = true;
		hours[(h + 2) % 24] = true;
		strike.enabled(hours);
		// Top of the current hour today; the strike is due two hours after it.
		long top = HostKit.at(0, h, 0).getTimeInMillis();
		assertEquals(top + 2 * 3600000L, HostKit.alarm(StrikeLogicImpl.ACTION_STRIKE).triggerAtTime);

		// only this hour: its top has passed, so tomorrow's
		hours = new boolean[24];
		hours[h] = true;
		strike.enabled(hours);
		// With only the current hour chosen, its top has passed, so the strike comes 24 hours
		// after it.
		assertEquals(top + 24 * 3600000L, HostKit.alarm(StrikeLogicImpl.ACTION_STRIKE).triggerAtTime);

		strike.disabled();
		// disabled removes the strike alarm entirely.
		assertNull(HostKit.alarm(StrikeLogicImpl.ACTION_STRIKE));
	}
}
