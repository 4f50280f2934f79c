/*
 * Lets the user pick a minutes-and-seconds ring duration on a wheel control. OK returns it as the
 * "setM" and "setS" extras with RESULT_OK and saves it in the "idea" preferences, so the wheel
 * reopens at the last choice. Cancel finishes without setting a result. When minutes is 0, seconds
 * are shifted by one: the stored value minus one is shown, and the wheel value plus one is
 * returned.
 */
package com.torvonix.android.ralrivex.ui.ringtone;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.ralrivex.works.talbetra.BaseActivity;
import com.torvonix.wheelctrl.MMSS_CtrlForVirgo;
import com.torvonix.wheelctrl.R;

public class RingTimeCustomActivity extends BaseActivity implements View.OnClickListener {
	private MMSS_CtrlForVirgo mmssWheel;
	private int setM, setS;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ring_time_custom_layout);
		findViewById(R.id.ringingOk).setOnClickListener(this);
		findViewById(R.id.ringingCancle).setOnClickListener(this);
		addMMSSTimeWheel();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 进入页面之前要显示用户上一次选择的时间
		sp = getSharedPreferences("idea", Context.MODE_PRIVATE);
		// The defaults of 1 minute and 0 seconds match the defaults RingSettingsActivity reads
		// from the result.
		int m = sp.getInt("customM", 1);
		int s = sp.getInt("customS", 0);
		// With 0 minutes, the shown seconds are one below the stored value. For example, a stored
		// 0:05 shows the wheel at 0 and 4.
		if(m==0) s--;
		mmssWheel.Set_mm(m);
		mmssWheel.Set_ss(s);
	}

	private void addMMSSTimeWheel() {
		// The wheel is built only once, so later calls leave the existing control in place.
		if (mmssWheel == null) {
			RelativeLayout ll = (RelativeLayout) findViewById(R.id.mmssTime);
			mmssWheel = new MMSS_CtrlForVirgo(this, 8, 0);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.FILL_PARENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			ll.addView(mmssWheel, lp);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ringingOk:
				setM = mmssWheel.Get_mm();
				setS = mmssWheel.Get_ss();
				// Mirrors onResume: a wheel at 0 and 4 returns and stores 0:05, so a save and a
				// reload give the same wheel position.
				if(setM==0) setS++;
				Intent it = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("setM", setM);
				bundle.putInt("setS", setS);
				it.putExtras(bundle);
				setResult(RESULT_OK, it);
				sp = getSharedPreferences("idea", Context.MODE_PRIVATE);
	  		SharedPreferences.Editor editor = sp.edit();
	  		editor.putInt("customM", setM);
	  		editor.putInt("customS", setS);
	  		// commit writes synchronously, so the value is in place before the next onResume reads
	  		// it.
	  		editor.commit();
				 finish();
				break;
			case R.id.ringingCancle:
				// Without setResult, the caller receives RESULT_CANCELED with null data, and
				// RingSettingsActivity ignores results with null data.
				finish();
				break;
		}
	}
}
