/*
 * Shows a tab host with system, custom and recording tabs, each one running its own activity. The
 * SelectedFilePath extra of the launching intent is copied into every tab's intent. TabIndex.get
 * chooses the tab that opens first. Each tab indicator is a custom view with its name and
 * background.
 */
package com.torvonix.android.ralrivex.ui.ringtone;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TextView;

import com.torvonix.wheelctrl.R;

public class RingSelectActivity extends TabActivity {

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.ring_select);

		TabHost tabHost = getTabHost();
		
		createTab(tabHost, R.drawable.button04, R.string.ring_sys, SysRingtoneActivity.class);
		createTab(tabHost, R.drawable.button01, R.string.ring_custom, CustomActivity.class);
		createTab(tabHost, R.drawable.ring_ico_rec, R.string.ring_rec, RecordActivity.class);
		
		// Tabs are indexed in the order they were added: system 0, custom 1, recording 2.
		tabHost.setCurrentTab(TabIndex.get(getIntent()));
	}
	
	protected void createTab(TabHost tabHost, int bgResId, int nameResId,
			Class<? extends Activity> clazz) {
		Intent intent = new Intent(this, clazz);
		intent.putExtra("SelectedFilePath", getIntent().getStringExtra(
				"SelectedFilePath"));

		// The activity class name serves as the unique tab tag.
		TabHost.TabSpec spec = tabHost.newTabSpec(clazz.getName());
		
		// The view is not attached here (false), because addTab places it in the tab widget.
		View view = getLayoutInflater().inflate(R.layout.ring_tab_indicator, tabHost.getTabWidget(), false);
		TextView tv = (TextView) view.findViewById(R.id.title);
		tv.setText(nameResId);
		tv.setBackgroundResource(bgResId);
		
		spec.setIndicator(view);
		spec.setContent(intent);
		tabHost.addTab(spec);
	}
}
