/*
 * Edits the set of hours that chime, shown as a list of rows that can each be toggled, and returns
 * the result as a boolean array. The starting state arrives in the launching intent. Taps toggle
 * the checked flag kept in the adapter's model, and OK copies those flags back by row and returns
 * them under "checkedChimeArray". Cancel finishes without a result.
 */
package com.ralrivex.works.talbetra;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;

import com.torvonix.android.ralrivex.logic.IStrikeLogic;
import com.torvonix.android.ralrivex.logic.impl.StrikeLogicImpl;

public class SetChimeActivity extends BaseActivity implements OnClickListener {
	private static final int LEN = 24;
	private boolean[] mHours = new boolean[LEN];
	private ChimeTimeListAdapter mAdapter;

	private boolean checked = false;
	private ChimeTimeListAdapter.ViewHolder vHollder;
	private ImageView checkImg;
	private ListView chimeListView;
	private IStrikeLogic mStrikeLogic;
	private boolean lastFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_chime_layout);
		mStrikeLogic = StrikeLogicImpl.getInstance(this);
		// The caller must supply extras with "lastCheckedHours". This array replaces the
		// 24-element default and must have at least as many entries as the list has rows, because
		// OK writes to it by row index.
		mHours = this.getIntent().getExtras().getBooleanArray("lastCheckedHours");
		chimeListView = (ListView) findViewById(R.id.chimeTimeListView);

		findViewById(R.id.chimeOk).setOnClickListener(this);
		findViewById(R.id.chimeCancle).setOnClickListener(this);

		initListView();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initListView() {
		mAdapter = new ChimeTimeListAdapter(this, mHours);
		chimeListView.setAdapter(mAdapter);
		chimeListView.setItemsCanFocus(false);
		chimeListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		chimeListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The toggle changes the adapter's own model rather than the ListView's checked
				// state, and OK reads only that model.
				mAdapter.getTimeInfos().get(position).setChecked(!mAdapter.getTimeInfos().get(position).isChecked());
				mAdapter.notifyDataSetChanged();
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.chimeOk:
			// Rows are copied by position, so row i becomes hour flag i.
			for (int i = 0; i < chimeListView.getCount(); i++) {
				mHours[i] = mAdapter.getTimeInfos().get(i).isChecked();
			}
			// The strike logic is left as it is when it is enabled; otherwise disabled() is called
			// before the result is returned.
			if (mStrikeLogic.isEnabled()) {
				lastFlag = true;
			} else {
				lastFlag = false;
			}
			if (lastFlag == false) {
				mStrikeLogic.disabled();
			}
			Bundle bundle = new Bundle();
			Intent it = new Intent();
			bundle.putBooleanArray("checkedChimeArray", mHours);
			it.putExtras(bundle);
			setResult(RESULT_OK, it);
			finish();
			break;
		case R.id.chimeCancle:
			System.out.println("clickcanlel");
			finish();
			break;
		}
	}
}
