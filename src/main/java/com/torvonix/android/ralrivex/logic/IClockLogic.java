package com.torvonix.android.ralrivex.logic;

import com.torvonix.android.ralrivex.engine.InvalidLoopGapValueListException;
import com.torvonix.android.ralrivex.logic.impl.exception.ClockCannotDelayException;
import com.torvonix.android.ralrivex.logic.impl.exception.DelayCountOutMaxException;
import com.torvonix.android.ralrivex.logic.impl.exception.InvalidNextAlarmTimeException;
import com.torvonix.android.ralrivex.logic.impl.exception.LunarExeption;
import com.torvonix.android.ralrivex.logic.impl.exception.UniqueClockException;
import com.torvonix.android.ralrivex.logic.impl.exception.UnsupportLoopTypeException;
import com.torvonix.android.ralrivex.model.Clock;

/**
 * Every change below ends with schedule(), so the single system alarm follows the stored clocks.
 */
public interface IClockLogic {

	/**
	 * The stored clock of that template, or null.
	 */
	public Clock getClockByTID(int templateType);

	/**
	 * Stores the clock in place of the one of the same template and schedules the alarm.
	 */
	public void addOrEditClock(Clock clock) throws UnsupportLoopTypeException, LunarExeption,
			InvalidNextAlarmTimeException, InvalidLoopGapValueListException, UniqueClockException;

	/**
	 * Sets one alarm at the earliest next ring time of the enabled clocks, or cancels it.
	 */
	public void schedule();

	/**
	 * The ringing ended: a once clock is disabled, a repeating one moves to its next ring time.
	 */
	public void finishClock(Clock clock);

	/**
	 * Snooze: the clock rings again after its delay time. Past the limit the ringing ends as in
	 * finishClock.
	 */
	public void delayByUser(Clock clock) throws ClockCannotDelayException,
			InvalidLoopGapValueListException, DelayCountOutMaxException;
}
