package com.torvonix.android.ralrivex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torvonix.android.ralrivex.logic.impl.AlarmPlayLogicImpl;
import com.torvonix.android.ralrivex.logic.impl.ClockLogicImpl;
import com.torvonix.android.ralrivex.logic.impl.StrikeLogicImpl;
import com.torvonix.android.ralrivex.model.Clock;

import java.util.Calendar;
import java.util.List;

/**
 * Receives the alarms set by ClockLogicImpl and StrikeLogicImpl. Subclasses say what a ringing
 * clock and a played strike lead to.
 */
public class BaseAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (ClockLogicImpl.ACTION_ALARM.equals(action)) {
			ClockLogicImpl clockLogic = (ClockLogicImpl) ClockLogicImpl.getInstance(context);
			long now = System.currentTimeMillis();
			// One time is used both for the lookup and for the subclass, so both see the same
			// moment.
			List<Clock> clocks = clockLogic.getAlarmedClocks(now);
			if (!clocks.isEmpty()) {
				onClockAarmed(context, now, clocks);
			}
			// Arms the following ring, so a clock whose ringing is never ended still rings again.
			clockLogic.schedule();
		} else if (StrikeLogicImpl.ACTION_STRIKE.equals(action)) {
			StrikeLogicImpl strikeLogic = (StrikeLogicImpl) StrikeLogicImpl.getInstance(context);
			// Checked again at delivery, so a strike turned off or an hour cleared after the alarm
			// was set stays silent.
			if (strikeLogic.isEnabled()) {
				int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
				if (strikeLogic.getHourOfDayStates()[hour]) {
					AlarmPlayLogicImpl.getInstance(context.getApplicationContext()).play(
							strikeLogic.getStrikeMediaSettings());
					onStrikePlay(context);
				}
			}
			// Set again whether or not the strike played, so the chain of hourly alarms continues.
			strikeLogic.schedule();
		}
	}

	/**
	 * The clocks whose ring time has come; the subclass shows them.
	 */
	protected void onClockAarmed(Context context, long currAlarmTime, List<Clock> clocks) {
	}

	/**
	 * The strike has just been played.
	 */
	protected void onStrikePlay(Context context) {
	}
}
