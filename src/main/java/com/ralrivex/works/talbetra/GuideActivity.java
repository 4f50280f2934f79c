/*
 * Shows a first-run guide unless the user has ticked "don't show again". The preferences file
 * "idea" holds "tf" (the tick, default false) and "mainOrNot" (default true), and both being true
 * sends the user straight to TalbeTraActivity. The tick button and its label both toggle "tf"
 * through changeCheck. The add button goes to the home screen and the settings button opens
 * TalbeTraActivity.
 */
package com.ralrivex.works.talbetra;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

public class GuideActivity extends Activity implements View.OnClickListener {
	private ImageView flower;
	SharedPreferences setting;
	boolean mainOrNot;
	boolean checked;
	Button cButton;
	int total = 0;
	float startX;

	private TextView no_longer_tip;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setting = getSharedPreferences("idea", Context.MODE_PRIVATE);
		mainOrNot = setting.getBoolean("mainOrNot", true);
		checked = setting.getBoolean("tf", false);
		System.out.println("bl" + checked);
		System.out.println("mg" + mainOrNot);

		// For example, with tf true and mainOrNot true the guide is skipped. The rest of onCreate
		// still runs, since finish() does not return.
		if (checked && mainOrNot) {
			Intent intent = new Intent();
			intent.setClass(this, TalbeTraActivity.class);
			startActivity(intent);
			finish();
		}
		// With mainOrNot false the guide shows this once and the flag is reset, so the next launch
		// with the tick set skips the guide again.
		if(!mainOrNot){
			SharedPreferences.Editor editor = setting.edit();
			editor.putBoolean("mainOrNot", true);
			editor.commit();
		}
		setContentView(R.layout.guide_layout);
		ScrollView sView = (ScrollView)findViewById(R.id.sView);
		sView.setVerticalScrollBarEnabled(false);

		cButton = (Button) findViewById(R.id.BtnImg);
		findViewById(R.id.add).setOnClickListener(this);
		findViewById(R.id.goSetting).setOnClickListener(this);
		findViewById(R.id.BtnImg).setOnClickListener(this);
		findViewById(R.id.no_longer_tip).setOnClickListener(this);
		
		if (checked) {
			cButton.setBackgroundResource(R.drawable.gougou2);
		} else {
			cButton.setBackgroundResource(R.drawable.gougou1);
		}
	}

	/**
	 * Flips the stored tick, updates the field and swaps the button image between gougou1 (off)
	 * and gougou2 (on), committing the change at once.
	 */
	private void changeCheck() {
		SharedPreferences.Editor editor = setting.edit();
		if (checked) {
			cButton.setBackgroundResource(R.drawable.gougou1);
			editor.putBoolean("tf", false);
			checked = false;
		} else {
			cButton.setBackgroundResource(R.drawable.gougou2);
			editor.putBoolean("tf", true);
			checked = true;
		}
		editor.commit();
	}

	/**
	 * Message 1 runs TalbeTraActivity's imageAnimation on the flower view.
	 */
	private Handler ImgChangeHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 1:
				new TalbeTraActivity().imageAnimation(flower,
						getApplicationContext());
				break;
			default:
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add:
			System.out.println("add");
			Intent it = new Intent(Intent.ACTION_MAIN);
			it.addCategory(Intent.CATEGORY_HOME);
			startActivity(it);
			finish();
			break;
		case R.id.goSetting:
			System.out.println("gostting!!!!!!!!!!");
			Intent intent = new Intent();
			intent.setClass(this, TalbeTraActivity.class);
			Bundle bundle = new Bundle();
			Intent intent2 = new Intent();
			// Sets an OK result with btnToMain true for whatever started this guide, then opens
			// the main screen.
			bundle.putBoolean("btnToMain", true);
			intent2.putExtras(bundle);
			this.setResult(RESULT_OK, intent2);
			startActivity(intent);
			finish();
			break;

		case R.id.BtnImg:
			System.out.println("show_or_not");
			changeCheck();
			break;
			
		case R.id.no_longer_tip:
			changeCheck();
			break;

		default:
		}
	}
}
