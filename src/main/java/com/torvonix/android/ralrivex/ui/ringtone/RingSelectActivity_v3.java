/*
 * Builds the same three tabs as RingSelectActivity, with the same copied SelectedFilePath extra
 * and the same starting tab from TabIndex. The indicators use the platform's label-and-icon form
 * instead of a custom view. The tab widget height is set to 68 scaled by the screen density from
 * OurContext.
 */
package com.torvonix.android.ralrivex.ui.ringtone;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;

import com.torvonix.android.ralrivex.util.OurContext;
import com.torvonix.wheelctrl.R;

public class RingSelectActivity_v3 extends TabActivity {

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.ring_select);

		TabHost tabHost = getTabHost();
		
		// The height is 68 times the density factor; at density 1.5 this is 102 pixels. It is set
		// before the tabs are added.
		getTabWidget().getLayoutParams().height = 
			(int) (68 * OurContext.getDensity(this));
		
		createTab(tabHost, R.drawable.button04, R.string.ring_sys, SysRingtoneActivity.class);
		createTab(tabHost, R.drawable.button01, R.string.ring_custom, CustomActivity.class);
		createTab(tabHost, R.drawable.ring_ico_rec, R.string.ring_rec, RecordActivity.class);
		
		tabHost.setCurrentTab(TabIndex.get(getIntent()));
	}
	
	protected void createTab(TabHost tabHost, int bgResId, int nameResId,
			Class<? extends Activity> clazz) {
		Intent intent = new Intent(this, clazz);
		intent.putExtra("SelectedFilePath", getIntent().getStringExtra(
				"SelectedFilePath"));

		TabHost.TabSpec spec = tabHost.newTabSpec(clazz.getName());
		 // The string resource is resolved here because this setIndicator form takes a label and a
		 // Drawable.
		 String tmp = getResources().getString(nameResId);  
		 spec.setIndicator(tmp, 
		  getResources().getDrawable(bgResId));  
		
		spec.setContent(intent);
		tabHost.addTab(spec);
	}
}
