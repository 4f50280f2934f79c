package com.torvonix.wheelctrl;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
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
		mmWheel = addWheel(context);
		ssWheel = addWheel(context);
		Set_mm(mm);
		Set_ss(ss);
	}

	public void Set_mm(int i) {
		select(mmWheel, i);
	}

	public void Set_ss(int i) {
		select(ssWheel, i);
	}

	public int Get_mm() {
		return mmWheel.getValue();
	}

	public int Get_ss() {
		return ssWheel.getValue();
	}

	private NumberPicker addWheel(Context context) {
		String[] items = new String[60];
		for (int i = 0; i < items.length; i++) {
			items[i] = String.format("%02d", i);
		}
		NumberPicker wheel = new NumberPicker(context);
		wheel.setMinValue(0);
		wheel.setMaxValue(items.length - 1);
		wheel.setDisplayedValues(items);
		wheel.setWrapSelectorWheel(true);
		addView(wheel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return wheel;
	}

	private static void select(NumberPicker wheel, int i) {
		int n = wheel.getMaxValue() + 1;
		wheel.setValue((i % n + n) % n);
	}
}
