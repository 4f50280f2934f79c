/*
 * Offers snooze delays of 5, 10 or 15 minutes, or a custom number of minutes, and returns the
 * choice as "delaytime" with a label. The custom choice comes from SetDelayTimeCustomActivity. It
 * is saved in the private "idea" preferences both as a label, which the custom button shows on
 * each resume, and as an int, which the custom screen uses to preselect its wheel.
 */
package com.ralrivex.works.talbetra;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

public class SetDelayTimeActivity extends BaseActivity implements OnClickListener {
	private static final int DELAY_TIME_CUSTOM_REQUEST_CODE = 1;
	private SharedPreferences sp;
	private int customM;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_delay_time_layout);
		
		findViewById(R.id.DelaylinearLayoutD2).setOnClickListener(this);
		findViewById(R.id.DelaylinearLayoutD3).setOnClickListener(this);
		findViewById(R.id.DelaylinearLayoutD4).setOnClickListener(this);
		findViewById(R.id.DelaylinearLayoutD5).setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		// Done in onResume so the button label is refreshed each time the screen becomes visible.
		Button customBtn = (Button) findViewById(R.id.DelaylinearLayoutD5);
		sp = getSharedPreferences("idea", Context.MODE_PRIVATE);
		String btnText = sp.getString("setCustomDelay", getString(R.string.delay_custom_mins));
		customBtn.setText(btnText);
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == DELAY_TIME_CUSTOM_REQUEST_CODE) {
			if (data != null) {
				// Falls back to 4 if the key is missing. For a value of 7, the label becomes
				// custome + "(7" + ms + ")", built from those string resources.
				customM = data.getExtras().getInt("setCustomM", 4);
				Bundle bundle = new Bundle();
				bundle.putInt("delaytime", customM);
				Intent it = new Intent();
				String delayTimeText = getString(R.string.custome) + "(" + customM + getString(R.string.ms) + ")";
				bundle.putString("delayTimeText", delayTimeText);
				it.putExtras(bundle);
				// Both keys are committed synchronously before finish. This onResume reads
				// "setCustomDelay", and SetDelayTimeCustomActivity reads "customDelayTime".
				sp = getSharedPreferences("idea", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("setCustomDelay", delayTimeText);
				editor.putInt("customDelayTime", customM);
				editor.commit();
				setResult(RESULT_OK, it);
				finish();
			}
		}
	}

	@Override
	public void onClick(View v) {
		Bundle bundle = new Bundle();
		Intent it = new Intent();
		switch (v.getId()) {
		case R.id.DelaylinearLayoutD2:
			bundle.putInt("delaytime", 5);
			bundle.putString("delayTimeText", getString(R.string.delay5mins));
			it.putExtras(bundle);
			setResult(RESULT_OK, it);
			finish();
			break;
		case R.id.DelaylinearLayoutD3:
			bundle.putInt("delaytime", 10);
			bundle.putString("delayTimeText", getString(R.string.delay10mins));
			it.putExtras(bundle);
			setResult(RESULT_OK, it);
			finish();
			break;
		case R.id.DelaylinearLayoutD4:
			bundle.putInt("delaytime", 15);
			bundle.putString("delayTimeText", getString(R.string.delay15mins));
			it.putExtras(bundle);
			setResult(RESULT_OK, it);
			finish();
			break;
		// This row does not finish the screen; the result arrives later in onActivityResult.
		case R.id.DelaylinearLayoutD5:
			it.setClass(getApplicationContext(), SetDelayTimeCustomActivity.class);
			startActivityForResult(it, DELAY_TIME_CUSTOM_REQUEST_CODE);
			break;
		default:
			break;
		}
	}
}
