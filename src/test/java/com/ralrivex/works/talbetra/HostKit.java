package com.ralrivex.works.talbetra;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;

import com.talbetra.propelling.FeedsDialogLogicImpl;
import com.talbetra.propelling.HandleFeedsDialogLogicImpl;
import com.torvonix.android.ralrivex.global.ConfigManager;
import com.torvonix.android.ralrivex.logic.impl.AlarmPlayLogicImpl;
import com.torvonix.android.ralrivex.logic.impl.ClockLogicImpl;
import com.torvonix.android.ralrivex.logic.impl.MediaSettingsLogicImpl;
import com.torvonix.android.ralrivex.logic.impl.StrikeLogicImpl;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Calendar;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Shared host set-up for the clock tests (not a test itself). */
public final class HostKit {

	/**
	 * Only static helpers; there is no instance.
	 */
	private HostKit() {
	}

	/**
	 * A new process: the logic singletons are dropped, so the next getInstance reads storage afresh.
	 * Also before and after each test: a singleton keeps the context (storage, AlarmManager) of the
	 * test that made it.
	 */
	public static void restartProcess() throws Exception {
		Class<?>[] singletons = { ClockLogicImpl.class, StrikeLogicImpl.class, AlarmPlayLogicImpl.class,
				MediaSettingsLogicImpl.class, ConfigManager.class, HandleFeedsDialogLogicImpl.class,
				FeedsDialogLogicImpl.class };
		for (Class<?> type : singletons) {
			for (Field f : type.getDeclaredFields()) {
				// Only a static field whose type can hold the class itself counts as the instance.
				// Constants and fields of other types keep their values.
				if (Modifier.isStatic(f.getModifiers()) && f.getType().isAssignableFrom(type)) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
	}

	/**
	 * The framework (android.text.format.Time and the like) reads Robolectric's clock, the app's own
	 * code the real one: one device has one clock.
	 */
	static void syncDeviceClock() {
		// Copies the real wall time into Robolectric's clock. Call it again after a wait, or the
		// two clocks drift apart.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
	}

	/** The scheduled alarm whose PendingIntent carries this action, or null. */
	static ShadowAlarmManager.ScheduledAlarm alarm(String action) {
		Context context = RuntimeEnvironment.getApplication();
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
			// The first alarm with a matching action wins. An alarm whose intent has no action
			// never matches.
			if (action.equals(shadowOf(a.operation).getSavedIntent().getAction())) {
				return a;
			}
		}
		return null;
	}

	/** Sends the alarm's broadcast as the system would, and lets the receivers run. */
	static void fire(ShadowAlarmManager.ScheduledAlarm alarm) throws Exception {
		alarm.operation.send();
		// send() only queues the broadcast on the paused main looper. idle() runs the receivers
		// before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Media the player can open: the app's raw sound of that id, one second long. */
	static String playable(int rawId) {
		Context context = RuntimeEnvironment.getApplication();
		String uri = "android.resource://" + context.getPackageName() + "/" + rawId;
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, android.net.Uri.parse(uri)),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		return uri;
	}

	/** Waits past the turn of the hour or minute (field) when it is under 2 s away. */
	static void awayFromTurnOf(int field) throws InterruptedException {
		Calendar c = Calendar.getInstance();
		// Any field other than HOUR_OF_DAY counts only to the next minute. At 14:59:58.500 with
		// HOUR_OF_DAY, left is 0 + 2000 - 500 = 1500, so the sleep is 1600 ms.
		long left = field == Calendar.HOUR_OF_DAY ? (59 - c.get(Calendar.MINUTE)) * 60000L : 0;
		left += (60 - c.get(Calendar.SECOND)) * 1000L - c.get(Calendar.MILLISECOND);
		if (left < 2000) {
			Thread.sleep(left + 100);
		}
	}

	/** A Calendar at this hour and minute, seconds 0, daysAhead days after today. */
	static Calendar at(int daysAhead, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		// The days are added before the time fields are set, so month ends roll over. Jan 31 plus
		// one day gives Feb 1.
		c.add(Calendar.DAY_OF_MONTH, daysAhead);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}
}
