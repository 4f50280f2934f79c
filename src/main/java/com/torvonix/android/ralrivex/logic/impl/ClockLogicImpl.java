/*
 * Stores each clock under keys prefixed by its template type in one private SharedPreferences
 * file, with a comma-separated tid list as the index of saved clocks, and keeps each clock's media
 * settings through MediaSettingsLogicImpl. Every change (add or edit, finish, snooze) sets the
 * clock's next ring time, saves it, then calls schedule. schedule scans the enabled clocks and
 * sets a single RTC_WAKEUP broadcast for the earliest coming time, or cancels it when there is
 * none. getAlarmedClocks lets the receiver of that broadcast find which clocks are due.
 */
package com.torvonix.android.ralrivex.logic.impl;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.torvonix.android.ralrivex.engine.InvalidLoopGapValueListException;
import com.torvonix.android.ralrivex.logic.IClockLogic;
import com.torvonix.android.ralrivex.logic.impl.exception.ClockCannotDelayException;
import com.torvonix.android.ralrivex.logic.impl.exception.DelayCountOutMaxException;
import com.torvonix.android.ralrivex.logic.impl.exception.InvalidNextAlarmTimeException;
import com.torvonix.android.ralrivex.logic.impl.exception.LunarExeption;
import com.torvonix.android.ralrivex.logic.impl.exception.UniqueClockException;
import com.torvonix.android.ralrivex.logic.impl.exception.UnsupportLoopTypeException;
import com.torvonix.android.ralrivex.model.Clock;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Keeps one clock per template type in the app's private preferences and sets one AlarmManager
 * alarm for the earliest next ring time of the enabled clocks.
 */
public class ClockLogicImpl implements IClockLogic {

	/**
	 * Action of the single pending alarm broadcast; schedule limits it to this package.
	 */
	public static final String ACTION_ALARM = "com.ralrivex.works.talbetra.ACTION_ALARM";

	/** Rings weekly on the Calendar.DAY_OF_WEEK values in the gap list. */
	public static final int LOOP_TYPE_WEEKLY = 2;
	/**
	 * Rings every day at the alarm time; the gap list is not consulted.
	 */
	public static final int LOOP_TYPE_DAILY = 3;
	/**
	 * Rings once at the first matching time after it is enabled; finishClock then disables it.
	 */
	public static final int LOOP_TYPE_ONCE = 5;

	/**
	 * A stored count of 10 makes the next snooze request end the ringing, so ten snoozes are
	 * allowed.
	 */
	private static final int MAX_DELAY_COUNT = 10;

	private static final String PREFS_NAME = "ralrivex_clocks";
	/**
	 * Comma-separated template types saved so far, such as "1,4,7"; this class only appends to it.
	 */
	private static final String KEY_TIDS = "tids";

	private static IClockLogic instance;
	private Context mContext;

	private ClockLogicImpl(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized IClockLogic getInstance(Context context) {
		if (instance == null) {
			instance = new ClockLogicImpl(context);
		}
		return instance;
	}

	private SharedPreferences getPrefs() {
		return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Example: key(4, "enabled") is "clock_4_enabled".
	 */
	private static String key(int tid, String name) {
		return "clock_" + tid + "_" + name;
	}

	@Override
	public Clock getClockByTID(int tid) {
		SharedPreferences sp = getPrefs();
		// saveClock always writes the enabled key, so the key marks a saved clock; other fields
		// fall back to 0 when absent.
		if (!sp.contains(key(tid, "enabled"))) {
			return null;
		}
		Clock clock = new Clock();
		clock.setTemplateType(tid);
		clock.setAlarmTime(sp.getLong(key(tid, "alarm_time"), 0));
		clock.setEnabled(sp.getBoolean(key(tid, "enabled"), false));
		clock.setLoopType(sp.getInt(key(tid, "loop_type"), 0));
		// An absent key gives a null list and an empty string gives an empty list; otherwise "2,4"
		// gives [2, 4].
		String gaps = sp.getString(key(tid, "loop_gaps"), null);
		if (gaps != null) {
			List<Long> list = new ArrayList<Long>();
			if (gaps.length() > 0) {
				String[] values = gaps.split(",");
				for (int i = 0; i < values.length; i++) {
					list.add(Long.valueOf(values[i]));
				}
			}
			clock.setLoopGapValueList(list);
		}
		clock.setDelayTime(sp.getLong(key(tid, "delay_time"), 0));
		clock.setNextAlarmTime(sp.getLong(key(tid, "next_alarm_time"), 0));
		clock.setDelayCount(sp.getInt(key(tid, "delay_count"), 0));
		// Media settings live in another store and are attached on each read: the template's
		// stored settings or the defaults.
		clock.setMediaSettings(MediaSettingsLogicImpl.getInstance(mContext).getNotNullMediaSettingsByTid(tid));
		return clock;
	}

	private void saveClock(Clock clock) {
		int tid = clock.getTemplateType();
		SharedPreferences sp = getPrefs();
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong(key(tid, "alarm_time"), clock.getAlarmTime());
		editor.putBoolean(key(tid, "enabled"), clock.isEnabled());
		editor.putInt(key(tid, "loop_type"), clock.getLoopType());
		List<Long> list = clock.getLoopGapValueList();
		if (list == null) {
			editor.remove(key(tid, "loop_gaps"));
		} else {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < list.size(); i++) {
				if (i > 0) {
					sb.append(",");
				}
				sb.append(list.get(i));
			}
			editor.putString(key(tid, "loop_gaps"), sb.toString());
		}
		editor.putLong(key(tid, "delay_time"), clock.getDelayTime());
		editor.putLong(key(tid, "next_alarm_time"), clock.getNextAlarmTime());
		editor.putInt(key(tid, "delay_count"), clock.getDelayCount());
		// The tid is appended only the first time, so re-saving keeps the index free of
		// duplicates; saving tid 3 when the list is "1,2" gives "1,2,3".
		List<Integer> tids = getTids();
		if (!tids.contains(Integer.valueOf(tid))) {
			String s = sp.getString(KEY_TIDS, "");
			editor.putString(KEY_TIDS, s.length() == 0 ? String.valueOf(tid) : s + "," + tid);
		}
		editor.commit();
		// A clock without media settings leaves the stored ones as they were.
		if (clock.getMediaSettings() != null) {
			MediaSettingsLogicImpl.getInstance(mContext).updateByTemplateType(clock.getMediaSettings());
		}
	}

	private List<Integer> getTids() {
		List<Integer> tids = new ArrayList<Integer>();
		String s = getPrefs().getString(KEY_TIDS, "");
		if (s.length() > 0) {
			String[] values = s.split(",");
			for (int i = 0; i < values.length; i++) {
				tids.add(Integer.valueOf(values[i]));
			}
		}
		return tids;
	}

	private List<Clock> getClocks() {
		List<Clock> clocks = new ArrayList<Clock>();
		List<Integer> tids = getTids();
		for (int i = 0; i < tids.size(); i++) {
			// Null only when the index lists a tid whose enabled key is missing.
			Clock clock = getClockByTID(tids.get(i).intValue());
			if (clock != null) {
				clocks.add(clock);
			}
		}
		return clocks;
	}

	/**
	 * The enabled clocks whose next ring time has come.
	 */
	public List<Clock> getAlarmedClocks(long now) {
		List<Clock> alarmed = new ArrayList<Clock>();
		List<Clock> clocks = getClocks();
		for (int i = 0; i < clocks.size(); i++) {
			Clock clock = clocks.get(i);
			// A next time of 0 means not scheduled, so such a clock is never due.
			if (clock.isEnabled() && clock.getNextAlarmTime() > 0 && clock.getNextAlarmTime() <= now) {
				alarmed.add(clock);
			}
		}
		return alarmed;
	}

	private void checkLoop(Clock clock) throws UnsupportLoopTypeException, InvalidLoopGapValueListException {
		int loopType = clock.getLoopType();
		// Only the three loop types pass. A weekly clock needs a non-empty list of
		// Calendar.DAY_OF_WEEK values from 1 (SUNDAY) to 7 (SATURDAY); daily and once clocks
		// ignore the list.
		if (loopType != LOOP_TYPE_WEEKLY && loopType != LOOP_TYPE_DAILY && loopType != LOOP_TYPE_ONCE) {
			throw new UnsupportLoopTypeException("loop type " + loopType);
		}
		if (loopType == LOOP_TYPE_WEEKLY) {
			List<Long> days = clock.getLoopGapValueList();
			if (days == null || days.isEmpty()) {
				throw new InvalidLoopGapValueListException("no day of week");
			}
			for (int i = 0; i < days.size(); i++) {
				long day = days.get(i).longValue();
				if (day < Calendar.SUNDAY || day > Calendar.SATURDAY) {
					throw new InvalidLoopGapValueListException("day of week " + day);
				}
			}
		}
	}

	/**
	 * The first moment after now at the alarm time's hour and minute (seconds 0) on a day the
	 * clock rings.
	 */
	private long getNextAlarmTime(Clock clock, long now) throws UnsupportLoopTypeException,
			InvalidLoopGapValueListException, InvalidNextAlarmTimeException {
		checkLoop(clock);
		Calendar alarm = Calendar.getInstance();
		// Only the hour and minute of the stored alarm time are used; its date and seconds are
		// ignored.
		alarm.setTimeInMillis(clock.getAlarmTime());
		int hour = alarm.get(Calendar.HOUR_OF_DAY);
		int minute = alarm.get(Calendar.MINUTE);

		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(now);
		// Today and the next seven days: the same weekday a week on is the last choice.
		for (int i = 0; i <= 7; i++) {
			c.set(Calendar.HOUR_OF_DAY, hour);
			c.set(Calendar.MINUTE, minute);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			// The time must be strictly after now. Example: alarm 07:30, now Monday 08:00, weekly
			// on Monday only: Monday 07:30 has passed, Tuesday to Sunday do not match, and i = 7
			// gives the next Monday at 07:30. Daily at 09:00 with now 08:00 gives today's 09:00.
			if (c.getTimeInMillis() > now && (clock.getLoopType() != LOOP_TYPE_WEEKLY
					|| clock.getLoopGapValueList().contains(Long.valueOf(c.get(Calendar.DAY_OF_WEEK))))) {
				return c.getTimeInMillis();
			}
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		throw new InvalidNextAlarmTimeException("no next alarm time");
	}

	@Override
	public void addOrEditClock(Clock clock) throws UnsupportLoopTypeException, LunarExeption,
			InvalidNextAlarmTimeException, InvalidLoopGapValueListException, UniqueClockException {
		// A disabled clock is still checked but saved with a next time of 0. If any check throws,
		// nothing is saved or rescheduled.
		long next = 0;
		if (clock.isEnabled()) {
			next = getNextAlarmTime(clock, System.currentTimeMillis());
		} else {
			checkLoop(clock);
		}
		clock.setNextAlarmTime(next);
		// Any edit resets the snooze count.
		clock.setDelayCount(0);
		saveClock(clock);
		schedule();
	}

	@Override
	public void schedule() {
		long now = System.currentTimeMillis();
		long earliest = 0;
		List<Clock> clocks = getClocks();
		for (int i = 0; i < clocks.size(); i++) {
			Clock clock = clocks.get(i);
			if (!clock.isEnabled()) {
				continue;
			}
			long time = clock.getNextAlarmTime();
			// A repeating clock whose ringing was never ended still rings at its next time.
			if (time <= now) {
				// A once clock whose time has passed is skipped instead of being moved to
				// tomorrow; its stored time stays until finishClock disables it.
				if (clock.getLoopType() == LOOP_TYPE_ONCE) {
					continue;
				}
				try {
					// The new time is used only for the alarm and is not saved, so
					// getAlarmedClocks still sees the clock as due.
					time = getNextAlarmTime(clock, now);
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}
			}
			// 0 stands for no candidate yet; times of 09:00 and 07:30 leave 07:30.
			if (earliest == 0 || time < earliest) {
				earliest = time;
			}
		}

		AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(ACTION_ALARM);
		intent.setPackage(mContext.getPackageName());
		// The same intent with request code 0 gives the same PendingIntent each time, so set
		// replaces the previous alarm and cancel removes it; one alarm stands for all clocks.
		PendingIntent pi = PendingIntent.getBroadcast(mContext, 0, intent, 0);
		if (earliest > 0) {
			am.set(AlarmManager.RTC_WAKEUP, earliest, pi);
		} else {
			am.cancel(pi);
		}
	}

	@Override
	public void finishClock(Clock clock) {
		// Works on the stored copy; only the template type of the argument is used.
		Clock stored = getClockByTID(clock.getTemplateType());
		if (stored != null) {
			if (stored.getLoopType() == LOOP_TYPE_ONCE) {
				stored.setEnabled(false);
				stored.setNextAlarmTime(0);
			} else {
				// If no next time can be found, the old past time is saved again, and schedule
				// then tries once more to find a next time.
				try {
					stored.setNextAlarmTime(getNextAlarmTime(stored, System.currentTimeMillis()));
				} catch (UnsupportLoopTypeException e) {
					e.printStackTrace();
				} catch (InvalidLoopGapValueListException e) {
					e.printStackTrace();
				} catch (InvalidNextAlarmTimeException e) {
					e.printStackTrace();
				}
			}
			stored.setDelayCount(0);
			saveClock(stored);
		}
		// Runs even when no clock was stored, so the alarm always matches the current clocks.
		schedule();
	}

	@Override
	public void delayByUser(Clock clock) throws ClockCannotDelayException,
			InvalidLoopGapValueListException, DelayCountOutMaxException {
		Clock stored = getClockByTID(clock.getTemplateType());
		// An unsaved clock is snoozed from the argument and added to the index by saveClock below.
		if (stored == null) {
			stored = clock;
		}
		if (stored.getDelayTime() <= 0) {
			throw new ClockCannotDelayException("delay time " + stored.getDelayTime());
		}
		// The ringing ends through finishClock before the exception is thrown, so the caller must
		// not finish the clock again.
		if (stored.getDelayCount() >= MAX_DELAY_COUNT) {
			finishClock(stored);
			throw new DelayCountOutMaxException("delayed " + stored.getDelayCount() + " times");
		}
		stored.setDelayCount(stored.getDelayCount() + 1);
		// The snooze is counted from now, not from the ring time: a 300000 ms delay at 07:31 rings
		// at 07:36.
		stored.setNextAlarmTime(System.currentTimeMillis() + stored.getDelayTime());
		saveClock(stored);
		schedule();
	}
}
