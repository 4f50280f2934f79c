package com.torvonix.wheelctrl;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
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
		String[] items = new String[60];
		for (int i = 0; i < items.length; i++) {
			items[i] = String.valueOf(i + 1);
		}
		mmWheel = new NumberPicker(context);
		mmWheel.setMinValue(0);
		mmWheel.setMaxValue(items.length - 1);
		mmWheel.setDisplayedValues(items);
		mmWheel.setWrapSelectorWheel(true);
		addView(mmWheel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		Set_mm(mm);
	}

	public void Set_mm(int i) {
		int n = mmWheel.getMaxValue() + 1;
		mmWheel.setValue((i % n + n) % n);
	}

	public int Get_mm() {
		return mmWheel.getValue();
	}
}
