/*
 * Robolectric tests of ClockSettingActivity and its sub-screens for repeat, custom repeat days,
 * snooze length, custom snooze length and the save prompt. Results between screens are passed by
 * hand. A click takes the recorded start-for-result intent, the test builds the sub-screen from
 * it, and comeBack pauses and stops the settings screen, hands it the sub-screen's result, then
 * resumes it. The time is entered by setting the NumberPicker children of R.id.time directly, and
 * the stored clock is always read back as template 11. setUp sets 12-hour format, which adds a
 * third, am/pm wheel, unless a test switches it.
 */
package com.ralrivex.works.talbetra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.torvonix.android.ralrivex.logic.impl.ClockLogicImpl;
import com.torvonix.android.ralrivex.model.Clock;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AlarmSettingsTest {

	/**
	 * Row of the repeat screen that opens the custom day-picking screen.
	 */
	private static final int D5 = R.id.AlarmLooplinearLayoutD5;
	private final Context context = RuntimeEnvironment.getApplication();
	private ActivityController<ClockSettingActivity> controller;
	private ClockSettingActivity screen;

	@Before
	public void setUp() throws Exception {
		HostKit.restartProcess();
		ShadowSettings.set24HourTimeFormat(false);
	}

	@After
	public void tearDown() throws Exception {
		HostKit.restartProcess();
	}

	private void open() {
		controller = Robolectric.buildActivity(ClockSettingActivity.class).setup();
		screen = controller.get();
	}

	private static NumberPicker wheel(Activity a, int holderId, int column) {
		// Expects the holder's first child to be the row of wheels and takes its column-th child
		// as a NumberPicker; a different layout gives a ClassCastException or null.
		ViewGroup wheels = (ViewGroup) ((ViewGroup) a.findViewById(holderId)).getChildAt(0);
		return (NumberPicker) wheels.getChildAt(column);
	}

	/** Turns the time wheels: hour index, minute, am (0) or pm (1). */
	private void turn(int... values) {
		for (int i = 0; i < values.length; i++) {
			// NumberPicker.setValue does not call the picker's change listener, so the screen has
			// to read the wheels itself when it saves. Only as many columns as values are set, so
			// two values suit the 24-hour layout.
			wheel(screen, R.id.time, i).setValue(values[i]);
		}
	}

	private int[] wheels() {
		// Always reads three columns, so it is called only under 12-hour format.
		return new int[] { wheel(screen, R.id.time, 0).getValue(), wheel(screen, R.id.time, 1).getValue(),
				wheel(screen, R.id.time, 2).getValue() };
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static IntentForResult click(Activity a, int id) {
		// Returns the next activity started for a result, removing it from the shadow's queue, or
		// null when the click started none.
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivityForResult();
	}

	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void returnResult(Activity caller, IntentForResult request, Activity callee) {
		// Requires the sub-screen to have finished first, then delivers its result code and intent
		// as the reply to that request.
		assertTrue(callee.isFinishing());
		shadowOf(caller).receiveResult(request.intent, shadowOf(callee).getResultCode(),
				shadowOf(callee).getResultIntent());
	}

	/** The settings screen is left for a sub-screen and comes back with its result. */
	private void comeBack(IntentForResult request, Activity sub) {
		// Stop and restart before the result and resume after it, so the result arrives while the
		// screen is started but not yet resumed.
		controller.pause().stop().restart();
		returnResult(screen, request, sub);
		controller.resume();
	}

	/** Runs the repeat screen: taps the row and, for custom, taps these days (0 Monday) and OK. */
	private static SetAlarmLoopActivity repeat(Intent request, int row, int... days) {
		SetAlarmLoopActivity loop = start(SetAlarmLoopActivity.class, request);
		// The request returned here is used only for the custom row; for other rows the repeat
		// screen is expected to finish on the tap with its own result.
		IntentForResult customRequest = click(loop, row);
		if (row == D5) {
			SetAlarmLoopCustomActivity custom = start(SetAlarmLoopCustomActivity.class, customRequest.intent);
			ListView list = (ListView) custom.findViewById(R.id.customLoopListView);
			for (int day : days) {
				// Each tap toggles a day, and Monday to Friday start ticked, so tapping 0 to 4
				// unticks all five.
				shadowOf(list).performItemClick(day);
			}
			click(custom, R.id.customLoopOk);
			returnResult(loop, customRequest, custom);
		}
		return loop;
	}

	private void chooseRepeat(int row, int... days) {
		// The repeat row; its result comes back through comeBack.
		IntentForResult request = click(screen, R.id.linearLayout2);
		comeBack(request, repeat(request.intent, row, days));
	}

	private Clock stored() {
		// Null when nothing is stored, as the refused save expects.
		return ClockLogicImpl.getInstance(context).getClockByTID(11);
	}

	private static Calendar calendar(long millis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		return c;
	}

	@Test
	public void timeRepeatAndSnoozeAreSavedScheduledAndKept() throws Exception {
		open();
		// Hour index 6 is 7 o'clock (index 0 is 1) and column 2 value 1 is pm, so this enters
		// 19:30.
		turn(6, 30, 1);
		chooseRepeat(R.id.AlarmLooplinearLayoutD2);
		assertEquals(context.getString(R.string.monday_to_friday), text(R.id.loopText));
		IntentForResult request = click(screen, R.id.linearLayout3);
		SetDelayTimeActivity delay = start(SetDelayTimeActivity.class, request.intent);
		// The ten-minute snooze row, stored later as 600000 ms.
		click(delay, R.id.DelaylinearLayoutD3);
		comeBack(request, delay);
		assertEquals(context.getString(R.string.delay10mins), text(R.id.delayTimeTextView));
		// the wheels still show 7:30 pm after the sub-screens
		assertArrayEquals(new int[] { 6, 30, 1 }, wheels());
		long now = System.currentTimeMillis();
		screen.findViewById(R.id.alarmSaveOk).performClick();
		assertTrue(screen.isFinishing());

		// the next weekday at 19:30
		Calendar next = calendar(HostKit.alarm(ClockLogicImpl.ACTION_ALARM).triggerAtTime);
		// Four days covers the next weekday from any moment, for example Friday after 19:30 to
		// Monday 19:30, which is three days.
		assertTrue(next.getTimeInMillis() > now && next.getTimeInMillis() < now + 4 * 86400000L);
		int day = next.get(Calendar.DAY_OF_WEEK);
		assertTrue(day != Calendar.SATURDAY && day != Calendar.SUNDAY);
		assertEquals(19, next.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, next.get(Calendar.MINUTE));
		// Seconds are cleared, so the alarm falls on the whole minute.
		assertEquals(0, next.get(Calendar.SECOND));

		// after a restart of the process
		HostKit.restartProcess();
		Clock clock = stored();
		assertTrue(clock.isEnabled());
		assertEquals(19, calendar(clock.getAlarmTime()).get(Calendar.HOUR_OF_DAY));
		assertEquals(30, calendar(clock.getAlarmTime()).get(Calendar.MINUTE));
		assertEquals(2, clock.getLoopType());
		// Weekday repeat is loop type 2 with Calendar weekday numbers, Monday 2 to Friday 6, as
		// its gap list.
		assertEquals(Arrays.asList(2L, 3L, 4L, 5L, 6L), clock.getLoopGapValueList());
		assertEquals(600000L, clock.getDelayTime());
		open();
		// Opening again must restore the wheels, repeat text, snooze text and the on/off state
		// from storage.
		assertArrayEquals(new int[] { 6, 30, 1 }, wheels());
		assertEquals(context.getString(R.string.monday_to_friday), text(R.id.loopText));
		assertEquals(context.getString(R.string.delay10mins), text(R.id.delayTimeTextView));
		assertEquals(context.getString(R.string.started), text(R.id.alarm_start_stop));
	}

	@Test
	public void switchTurnsTheAlarmOnAndOff() throws Exception {
		HostKit.awayFromTurnOf(Calendar.MINUTE);
		open();
		assertEquals(context.getString(R.string.noOn), text(R.id.alarm_start_stop));
		// Hour index 11 in am is 12 am, that is 0:05. The alarm_choose click both stores the clock
		// and enables it.
		turn(11, 5, 0);
		screen.findViewById(R.id.alarm_choose).performClick();
		assertEquals(context.getString(R.string.disabled), text(R.id.alarm_choose_txt));
		assertEquals(context.getString(R.string.started), text(R.id.alarm_start_stop));
		// 12:05 am is 0:05, every day
		Clock clock = stored();
		assertTrue(clock.isEnabled());
		assertEquals(3, clock.getLoopType());
		Calendar next = HostKit.at(0, 0, 5);
		// If today's 0:05 is not after now, tomorrow's is expected, following the daily rule that
		// a passed time rings the next day.
		if (next.getTimeInMillis() <= System.currentTimeMillis()) {
			next = HostKit.at(1, 0, 5);
		}
		assertEquals(next.getTimeInMillis(), HostKit.alarm(ClockLogicImpl.ACTION_ALARM).triggerAtTime);

		open();
		assertArrayEquals(new int[] { 11, 5, 0 }, wheels());
		// a new snooze is stored at once, the daily gap still at the alarm's 0:05
		IntentForResult request = click(screen, R.id.linearLayout3);
		SetDelayTimeActivity delay = start(SetDelayTimeActivity.class, request.intent);
		click(delay, R.id.DelaylinearLayoutD3);
		comeBack(request, delay);
		assertEquals(600000L, stored().getDelayTime());
		// The daily gap list keeps its single value: 0:05 is 5 × 60000 = 300000 ms after midnight.
		// Changing the snooze must not touch it.
		assertEquals(Arrays.asList(300000L), stored().getLoopGapValueList());
		// A second alarm_choose click disables the clock and cancels its alarm.
		screen.findViewById(R.id.alarm_choose).performClick();
		assertFalse(stored().isEnabled());
		assertNull(HostKit.alarm(ClockLogicImpl.ACTION_ALARM));
		assertEquals(context.getString(R.string.enable), text(R.id.alarm_choose_txt));
		assertEquals(context.getString(R.string.noOn), text(R.id.alarm_start_stop));
	}

	@Test
	public void twelveHourWheelGivesTheHourOfDay() throws Exception {
		// hour index (0 is 1 o'clock), am/pm, hour of day
		int[][] cases = { { 0, 0, 1 }, { 10, 0, 11 }, { 11, 1, 12 }, { 0, 1, 13 }, { 10, 1, 23 } };
		open();
		for (int[] c : cases) {
			turn(c[0], 0, c[1]);
			// Each case enables the clock to store its time, then disables it again, so the next
			// click enables once more.
			screen.findViewById(R.id.alarm_choose).performClick();
			assertEquals(c[2], calendar(stored().getAlarmTime()).get(Calendar.HOUR_OF_DAY));
			screen.findViewById(R.id.alarm_choose).performClick();
		}
		ShadowSettings.set24HourTimeFormat(true);
		open();
		// In 24-hour format the hour wheel index is the hour itself, and there is no am/pm column.
		turn(19, 45);
		screen.findViewById(R.id.alarm_choose).performClick();
		assertEquals(19, calendar(stored().getAlarmTime()).get(Calendar.HOUR_OF_DAY));
		assertEquals(45, calendar(stored().getAlarmTime()).get(Calendar.MINUTE));
	}

	@Test
	public void repeatChoicesSetTheLoopAndNoDayIsRefused() {
		open();
		// Unticking all five default days leaves no day, so the repeat text is empty.
		chooseRepeat(D5, 0, 1, 2, 3, 4);
		assertEquals("", text(R.id.loopText));
		screen.findViewById(R.id.alarmSaveOk).performClick();
		// A custom repeat with no day is refused: nothing is stored, no alarm is set, a save-fail
		// toast appears and the screen stays open.
		assertNull(stored());
		assertNull(HostKit.alarm(ClockLogicImpl.ACTION_ALARM));
		// the screen says so and stays
		assertEquals(context.getString(R.string.common_save_fail), ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());

		open();
		// Tapping all seven unticks Monday to Friday and ticks the weekend, leaving Saturday and
		// Sunday.
		chooseRepeat(D5, 0, 1, 2, 3, 4, 5, 6);
		assertEquals("Saturday,Sunday", text(R.id.loopText));
		screen.findViewById(R.id.alarmSaveOk).performClick();
		assertEquals(2, stored().getLoopType());
		// Calendar weekday numbers in the order shown: Saturday 7, then Sunday 1.
		assertEquals(Arrays.asList(7L, 1L), stored().getLoopGapValueList());

		// Row, stored loop type, text: every day stores 3 and never stores 5, each saved enabled.
		int[][] rows = { { R.id.AlarmLooplinearLayoutD3, 3, R.string.ring_time_v },
				{ R.id.AlarmLooplinearLayoutD4, 5, R.string.never } };
		for (int[] row : rows) {
			open();
			chooseRepeat(row[0]);
			assertEquals(context.getString(row[2]), text(R.id.loopText));
			screen.findViewById(R.id.alarmSaveOk).performClick();
			assertEquals(row[1], stored().getLoopType());
			assertTrue(stored().isEnabled());
		}
	}

	@Test
	public void repeatScreensReturnTheirTexts() {
		// One request intent serves every case; repeat builds a new screen from it each time.
		Intent request = new Intent(context, SetAlarmLoopActivity.class);
		// row, custom days tapped (Monday to Friday come ticked), loop code, text
		Object[][] cases = { { R.id.AlarmLooplinearLayoutD2, new int[0], 0, "Monday to Friday" },
				{ R.id.AlarmLooplinearLayoutD3, new int[0], 1, "Every day" },
				{ R.id.AlarmLooplinearLayoutD4, new int[0], 2, "Never" },
				{ D5, new int[0], 3, "Monday to Friday" },
				{ D5, new int[] { 5, 6 }, 3, "Every day" },
				{ D5, new int[] { 1, 3, 4, 6 }, 3, "Monday,Wednesday,Sunday" } };
		for (Object[] c : cases) {
			Intent result = shadowOf(repeat(request, (Integer) c[0], (int[]) c[1])).getResultIntent();
			assertEquals(c[2], result.getIntExtra("alarmLoop", -1));
			assertEquals(c[3], result.getStringExtra("alarmLoopText"));
		}
	}

	@Test
	public void snoozeChoicesAndACustomLengthThatIsKept() {
		Intent request = new Intent(context, SetDelayTimeActivity.class);
		int[][] rows = { { R.id.DelaylinearLayoutD2, 5, R.string.delay5mins },
				{ R.id.DelaylinearLayoutD3, 10, R.string.delay10mins },
				{ R.id.DelaylinearLayoutD4, 15, R.string.delay15mins } };
		for (int[] row : rows) {
			SetDelayTimeActivity delay = start(SetDelayTimeActivity.class, request);
			click(delay, row[0]);
			// The result's delaytime is in minutes, while the stored clock keeps milliseconds (10
			// becomes 600000).
			assertEquals(row[1], shadowOf(delay).getResultIntent().getIntExtra("delaytime", -1));
			assertEquals(context.getString(row[2]), shadowOf(delay).getResultIntent().getStringExtra("delayTimeText"));
		}

		SetDelayTimeActivity delay = start(SetDelayTimeActivity.class, request);
		IntentForResult customRequest = click(delay, R.id.DelaylinearLayoutD5);
		SetDelayTimeCustomActivity custom = start(SetDelayTimeCustomActivity.class, customRequest.intent);
		// The custom wheel opens at index 4. Setting index 7 returns 8 minutes, since index i
		// stands for i + 1.
		assertEquals(4, wheel(custom, R.id.mmCustomTime, 0).getValue());
		wheel(custom, R.id.mmCustomTime, 0).setValue(7);
		click(custom, R.id.customDelayOk);
		assertEquals(8, shadowOf(custom).getResultIntent().getIntExtra("setCustomM", -1));
		returnResult(delay, customRequest, custom);
		// The custom result is passed straight back, and the snooze screen finishes with it.
		assertTrue(delay.isFinishing());
		assertEquals(8, shadowOf(delay).getResultIntent().getIntExtra("delaytime", -1));
		assertEquals("Custom(8 min)", shadowOf(delay).getResultIntent().getStringExtra("delayTimeText"));

		// the next visit starts from it
		delay = start(SetDelayTimeActivity.class, request);
		// The custom length is kept between visits: the row shows it, and the wheel reopens at
		// index 7.
		assertEquals("Custom(8 min)", ((TextView) delay.findViewById(R.id.DelaylinearLayoutD5)).getText().toString());
		custom = start(SetDelayTimeCustomActivity.class, click(delay, R.id.DelaylinearLayoutD5).intent);
		assertEquals(7, wheel(custom, R.id.mmCustomTime, 0).getValue());
	}

	@Test
	public void backAsksToSaveTheWheelTimeAndYesSavesItWhileNoLeaves() {
		open();
		// Index 5 pm is 18:45. It is saved first, so that the no answer has a stored time to keep.
		turn(5, 45, 1);
		click(screen, R.id.alarmSaveOk);
		// back at 7:10 am: cancel stays, no leaves 18:45, yes saves 7:10
		int[] answers = { 0, R.id.save_no, R.id.save_yes };
		for (int answer : answers) {
			open();
			turn(6, 10, 0);
			// Back with wheels that differ from the stored time starts ClockSettingSaveActivity
			// for a result instead of leaving.
			screen.onBackPressed();
			IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
			ClockSettingSaveActivity prompt = start(ClockSettingSaveActivity.class, request.intent);
			assertEquals(context.getString(R.string.save_set_tips),
					((TextView) prompt.findViewById(R.id.save_set_tips)).getText().toString());
			if (answer == 0) {
				prompt.onBackPressed();
			} else {
				click(prompt, answer);
			}
			comeBack(request, prompt);
			// Only leaving the prompt with back keeps the settings screen open.
			assertEquals(answer != 0, screen.isFinishing());
			Calendar time = calendar(stored().getAlarmTime());
			if (answer == 0) {
				// After that cancel the unsaved wheel values are still shown.
				assertArrayEquals(new int[] { 6, 10, 0 }, wheels());
			} else if (answer == R.id.save_no) {
				assertEquals(18, time.get(Calendar.HOUR_OF_DAY));
				assertEquals(45, time.get(Calendar.MINUTE));
			} else {
				assertEquals(7, time.get(Calendar.HOUR_OF_DAY));
				assertEquals(10, time.get(Calendar.MINUTE));
			}
		}
	}
}
