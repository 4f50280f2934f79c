/*
 * Builds one centred NumberPicker of minute labels starting at 1, using the HHMM_CtrlForVirgo
 * helpers, and positions it from the constructor argument.
 */
package com.torvonix.wheelctrl;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/**
 * One wheel of minutes: index i means i + 1 minutes (1 to 60).
 */
public class MM_CtrlForVirgo extends LinearLayout {
	private NumberPicker mmWheel;

	public MM_CtrlForVirgo(Context context, int mm) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		mmWheel = HHMM_CtrlForVirgo.addWheel(this, HHMM_CtrlForVirgo.labels(1, 60, "%d"));
		Set_mm(mm);
	}

	public void Set_mm(int i) {
		HHMM_CtrlForVirgo.select(mmWheel, i);
	}

	/**
	 * Returns the wheel index, not the minute count: index 7 reads back as 7 and stands for 8
	 * minutes.
	 */
	public int Get_mm() {
		return mmWheel.getValue();
	}
}
