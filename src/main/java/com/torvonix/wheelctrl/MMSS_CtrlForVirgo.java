/*
 * Builds a horizontal, centred pair of NumberPicker wheels, minutes then seconds, through the
 * static helpers on HHMM_CtrlForVirgo. It positions both wheels from the constructor arguments and
 * reads them back with getValue.
 */
package com.torvonix.wheelctrl;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/**
 * Minute and second wheels, each 0 to 59; the value of each wheel is its index.
 */
public class MMSS_CtrlForVirgo extends LinearLayout {
	private NumberPicker mmWheel;
	private NumberPicker ssWheel;

	public MMSS_CtrlForVirgo(Context context, int mm, int ss) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		mmWheel = HHMM_CtrlForVirgo.addWheel(this, HHMM_CtrlForVirgo.labels(0, 60, "%02d"));
		// Both wheels get the same two-digit label set. Minutes are added first, so any caller
		// that reads child views by index finds minutes at column 0 and seconds at column 1.
		ssWheel = HHMM_CtrlForVirgo.addWheel(this, HHMM_CtrlForVirgo.labels(0, 60, "%02d"));
		Set_mm(mm);
		Set_ss(ss);
	}

	public void Set_mm(int i) {
		HHMM_CtrlForVirgo.select(mmWheel, i);
	}

	public void Set_ss(int i) {
		HHMM_CtrlForVirgo.select(ssWheel, i);
	}

	public int Get_mm() {
		return mmWheel.getValue();
	}

	public int Get_ss() {
		return ssWheel.getValue();
	}
}
