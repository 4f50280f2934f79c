/*
 * Asks whether to save the alarm settings, then closes with RESULT_OK and a boolean "saveSet"
 * extra: true for the yes button, false for no. ClockSettingActivity receives it under its save
 * request code and saves only on true.
 */
package com.ralrivex.works.talbetra;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class ClockSettingSaveActivity extends Activity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_save_layout);
		
		findViewById(R.id.save_no).setOnClickListener(this);
		findViewById(R.id.save_yes).setOnClickListener(this);
		
		((TextView) findViewById(R.id.save_set_tips)).setText(R.string.save_set_tips);
	}

	@Override
	public void onClick(View v) {
		// The result is always RESULT_OK; only the extra's value tells yes from no.
		Intent it = new Intent();
		Bundle bundle = new Bundle();
		switch (v.getId()) {
			case R.id.save_yes:
				bundle.putBoolean("saveSet", true);
				break;
			case R.id.save_no:
				bundle.putBoolean("saveSet", false);
				break;
		}
		it.putExtras(bundle);		
		setResult(RESULT_OK, it);
		finish();
	}

}
