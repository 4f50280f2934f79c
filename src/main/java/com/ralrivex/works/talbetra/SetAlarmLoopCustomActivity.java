/*
 * Shows the seven days as a multi-choice list and returns the checked days as a boolean array to
 * the screen that started it. Before the list is shown, the days are preselected either from the
 * repeat gaps stored on one clock or from a default made of the first five DAYS_OF_WEEK entries.
 * OK reads the check states back from the ListView and returns them. Cancel finishes without a
 * result.
 */
package com.ralrivex.works.talbetra;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.torvonix.android.ralrivex.logic.IStrikeLogic;
import com.torvonix.android.ralrivex.logic.impl.ClockLogicImpl;
import com.torvonix.android.ralrivex.model.Clock;

import java.util.ArrayList;
import java.util.List;

public class SetAlarmLoopCustomActivity extends BaseActivity implements OnClickListener {
	private static final int LEN = 7;
	private boolean[] day_of_weeks = new boolean[LEN];

	private ListView customLoopListView;
	private IStrikeLogic mStrikeLogic;
	private Clock clock;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_alarm_loop_custom);
		customLoopListView = (ListView) findViewById(R.id.customLoopListView);

		// The clock with TID 11 is used only to choose the preselected days.
		clock = ClockLogicImpl.getInstance(SetAlarmLoopCustomActivity.this).getClockByTID(11);

		List<Long> gapLongList = getDefaultLoopGaps();
		if (clock == null) {
			for (int i = 0; i < LEN; i++) {
				day_of_weeks[i] = gapLongList.contains(ClockSettingActivity.DAYS_OF_WEEK[i]);
			}
		} else {
			List<Long> getGapList = clock.getLoopGapValueList();
			// The null check comes first, so equals and isEmpty never run on null. A missing,
			// empty or default gap list all lead to the same default selection that is used when
			// there is no clock.
			if (getGapList == null || getGapList.equals(gapLongList) || getGapList.isEmpty()) {
				for (int i = 0; i < LEN; i++) {
					day_of_weeks[i] = gapLongList.contains(ClockSettingActivity.DAYS_OF_WEEK[i]);
				}
			} else {
				for (int i = 0; i < LEN; i++) {
					day_of_weeks[i] = getGapList.contains(ClockSettingActivity.DAYS_OF_WEEK[i]);
				}
			}
		}
		findViewById(R.id.customLoopOk).setOnClickListener(this);
		findViewById(R.id.customLoopCancle).setOnClickListener(this);
		initListView();
	}

	private void initListView() {
		String[] strArr = getResources().getStringArray(R.array.monday_sunday);
		customLoopListView.setAdapter(new ArrayAdapter<String>(this, R.layout.listview_loop_layout, strArr));
		customLoopListView.setItemsCanFocus(true);
		customLoopListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		// Checks are applied after the adapter is set, and position i matches day_of_weeks[i].
		for (int i = 0; i < LEN; i++) {
			customLoopListView.setItemChecked(i, day_of_weeks[i]);
		}
	}

	private List<Long> getDefaultLoopGaps() {
		List<Long> gapValueList = new ArrayList<Long>();

		for (int i = 0; i < 5; i++) {
			gapValueList.add(Long.valueOf(ClockSettingActivity.DAYS_OF_WEEK[i]));
		}

		return gapValueList;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.customLoopOk:
			// The array is overwritten from the list and sent under "checkedCustomLoopArray", the
			// key that SetAlarmLoopActivity reads.
			for (int i = 0; i < day_of_weeks.length; i++) {
				day_of_weeks[i] = customLoopListView.isItemChecked(i);
			}
			Bundle bundle = new Bundle();
			Intent it = new Intent();
			bundle.putBooleanArray("checkedCustomLoopArray", day_of_weeks);
			it.putExtras(bundle);
			setResult(RESULT_OK, it);
			finish();
			break;
		// Finishing without setResult leaves the caller with null data, so it keeps its own screen
		// open.
		case R.id.customLoopCancle:
			System.out.println("clickcanlel");
			finish();
			break;
		default:
			break;
		}
	}
}
