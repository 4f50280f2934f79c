/*
 * Lets the user pick a custom number of minutes on a wheel control and returns it as "setCustomM".
 * The wheel is created once in onCreate and positioned in onResume from the last saved
 * "customDelayTime", so onCreate must have run first. The wheel's position is zero-based and the
 * minutes are one-based, so values are shifted by one in each direction.
 */
package com.ralrivex.works.talbetra;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;

import com.torvonix.wheelctrl.MM_CtrlForVirgo;

public class SetDelayTimeCustomActivity extends BaseActivity implements OnClickListener {
	private int setM;
	private MM_CtrlForVirgo mmWheel;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_delaytime_custom_layout);

		findViewById(R.id.customDelayOk).setOnClickListener(this);
		findViewById(R.id.customDelayCancle).setOnClickListener(this);

		addMMTimeWheel();
	}

	private void addMMTimeWheel() {
		// The guard keeps the wheel from being added to the layout more than once.
		if (null == mmWheel) {
			RelativeLayout ll = (RelativeLayout) findViewById(R.id.mmCustomTime);
			mmWheel = new MM_CtrlForVirgo(this, 5);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT); 
			/*
			 * 布局位置，下面有对应属性
			 */
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			ll.addView(mmWheel, lp);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		sp = getSharedPreferences("idea", Context.MODE_PRIVATE);
		int getLastM = sp.getInt("customDelayTime", 5);
		// A stored 5, which is also the default when nothing is saved, sets wheel position 4.
		mmWheel.Set_mm(getLastM - 1);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.customDelayOk:
			// Position 6 on the wheel returns 7 minutes.
			setM = mmWheel.Get_mm() + 1;
			Intent it = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("setCustomM", setM);
			it.putExtras(bundle);
			setResult(RESULT_OK, it);
			finish();
			break;
		// Finishing without a result gives the caller null data, which its null check ignores.
		case R.id.customDelayCancle:
			finish();
			break;
		}
	}
}
