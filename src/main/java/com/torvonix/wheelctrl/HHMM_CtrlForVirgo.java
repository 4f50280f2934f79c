package com.torvonix.wheelctrl;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/**
 * Hour and minute wheels, plus an am/pm wheel when the system uses a 12-hour clock.
 * The value of each wheel is its index; on a 12-hour clock hour index 0 means 1 o'clock.
 */
public class HHMM_CtrlForVirgo extends LinearLayout {
	private NumberPicker hhWheel;
	private NumberPicker mmWheel;
	private NumberPicker noonWheel;

	public HHMM_CtrlForVirgo(Context context, String[] noonItems, int hh, int mm) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		// Decided once, when the wheels are built; a later change of the system setting does not
		// rebuild them.
		boolean is24 = DateFormat.is24HourFormat(context);
		if (is24) {
			hhWheel = addWheel(this, labels(0, 24, "%02d"));
		} else {
			hhWheel = addWheel(this, labels(1, 12, "%d"));
		}
		mmWheel = addWheel(this, labels(0, 60, "%02d"));
		if (!is24) {
			noonWheel = addWheel(this, noonItems);
		}
		// hh is a wheel index, so on a 12-hour clock hour 12 is index 11.
		Set_hh(hh);
		Set_mm(mm);
	}

	public void Set_hh(int i) {
		select(hhWheel, i);
	}

	public void Set_mm(int i) {
		select(mmWheel, i);
	}

	/** Without an am/pm wheel (24-hour clock) there is nothing to set. */
	public void Set_noon(int i) {
		if (noonWheel != null) {
			select(noonWheel, i);
		}
	}

	public int Get_hh() {
		return hhWheel.getValue();
	}

	public int Get_mm() {
		return mmWheel.getValue();
	}

	public int Get_noon() {
		if (noonWheel == null) {
			// 0 when there is no am/pm wheel.
			return 0;
		}
		return noonWheel.getValue();
	}

	/** A wrapping wheel added to the parent, whose value is the index of its label. */
	static NumberPicker addWheel(LinearLayout parent, String[] items) {
		NumberPicker wheel = new NumberPicker(parent.getContext());
		wheel.setMinValue(0);
		wheel.setMaxValue(items.length - 1);
		// Set after the range, since NumberPicker rejects fewer labels than values in the range.
		wheel.setDisplayedValues(items);
		wheel.setWrapSelectorWheel(true);
		parent.addView(wheel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return wheel;
	}

	static String[] labels(int first, int count, String format) {
		String[] items = new String[count];
		for (int i = 0; i < count; i++) {
			items[i] = String.format(format, first + i);
		}
		return items;
	}

	static void select(NumberPicker wheel, int i) {
		int n = wheel.getMaxValue() + 1;
		// Wraps any int into range, negatives too: with 12 items, -1 gives 11 and 13 gives 1.
		wheel.setValue((i % n + n) % n);
	}
}
