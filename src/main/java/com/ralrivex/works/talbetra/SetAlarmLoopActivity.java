/*
 * Lets the user pick how an alarm repeats and returns the choice to the caller as an alarmLoop
 * code plus its display text. Three fixed rows return codes 0, 1 and 2 at once. The fourth row
 * opens SetAlarmLoopCustomActivity for a result. The checked-day array that comes back in
 * onActivityResult is turned into text and returned with code 3 along with the array itself.
 */
package com.ralrivex.works.talbetra;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

public class SetAlarmLoopActivity extends BaseActivity implements OnClickListener {
	private static final int CUSTOM_ALARM_LOOP_REQUEST_CODE = 1;

	/**
	 * Replaced in onCreate by the resource day names; index i names the same day as index i of the
	 * boolean array from the custom screen.
	 */
	private String[] day_of_weeks = new String[7];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_alarm_loop_layout);
		day_of_weeks = getResources().getStringArray(R.array.monday_sunday);

		findViewById(R.id.AlarmLooplinearLayoutD2).setOnClickListener(this);
		findViewById(R.id.AlarmLooplinearLayoutD3).setOnClickListener(this);
		findViewById(R.id.AlarmLooplinearLayoutD4).setOnClickListener(this);
		findViewById(R.id.AlarmLooplinearLayoutD5).setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CUSTOM_ALARM_LOOP_REQUEST_CODE) {
			// A canceled custom screen sends no data, so this screen stays open; resultCode is not
			// checked.
			if (data != null) {
				boolean[] customLoopChecked = data.getExtras().getBooleanArray("checkedCustomLoopArray");
				Bundle bundle = new Bundle();
				Intent it = new Intent();
				bundle.putBooleanArray("checkedCustomLoop", customLoopChecked);
				bundle.putInt("alarmLoop", 3);
				String customText = alarmLoopText(customLoopChecked);
				bundle.putString("alarmLoopText", customText);
				it.putExtras(bundle);
				setResult(RESULT_OK, it);
				finish();
			}
		}
	}

	/**
	 * Joins the names of the checked days with commas. For example {true, false, true, false,
	 * false, false, false} gives "name0,name2". If every day is checked it uses ring_time_v
	 * instead, and if no day is checked it gives an empty string. The input must have at most
	 * seven entries, since it indexes both day_of_weeks and monToFri.
	 */
	private String alarmLoopText(boolean[] customLoopChecked) {
		boolean isSeven = true;
		boolean isMToF = true;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < customLoopChecked.length; i++) {
			if (!customLoopChecked[i]) {
				isSeven = false;
				continue;
			}
			if (sb.length() != 0)
				sb.append(",");
			sb.append(day_of_weeks[i]);
		}
		String loopText = "";
		if (isSeven) {
			loopText = getString(R.string.ring_time_v);
		} else {
			loopText = sb.toString();
		}
		// An exact match of the first five checked and the last two unchecked replaces whatever
		// text was built above with monday_to_friday.
		boolean monToFri[] = { true, true, true, true, true, false, false };
		for (int i = 0; i < customLoopChecked.length; i++) {
			if (monToFri[i] != customLoopChecked[i]) {
				isMToF = false;
				continue;
			}
		}
		if (isMToF)
			loopText = getString(R.string.monday_to_friday);

		return loopText;
	}

	@Override
	public void onClick(View v) {
		Bundle bundle = new Bundle();
		Intent it = new Intent();
		switch (v.getId()) {
		case R.id.AlarmLooplinearLayoutD2:
			bundle.putInt("alarmLoop", 0);
			bundle.putString("alarmLoopText", getString(R.string.monday_to_friday));
			it.putExtras(bundle);
			setResult(RESULT_OK, it);
			finish();
			break;
		case R.id.AlarmLooplinearLayoutD3:
			bundle.putInt("alarmLoop", 1);
			bundle.putString("alarmLoopText", getString(R.string.ring_time_v));
			it.putExtras(bundle);
			setResult(RESULT_OK, it);
			finish();
			break;
		case R.id.AlarmLooplinearLayoutD4:
			bundle.putInt("alarmLoop", 2);
			bundle.putString("alarmLoopText", getString(R.string.never));
			it.putExtras(bundle);
			setResult(RESULT_OK, it);
			finish();
			break;
		// This row does not finish the screen; the result arrives later in onActivityResult under
		// CUSTOM_ALARM_LOOP_REQUEST_CODE.
		case R.id.AlarmLooplinearLayoutD5:
			it.setClass(getApplicationContext(), SetAlarmLoopCustomActivity.class);
			startActivityForResult(it, CUSTOM_ALARM_LOOP_REQUEST_CODE);
			break;
		default:
			break;
		}
	}
}
