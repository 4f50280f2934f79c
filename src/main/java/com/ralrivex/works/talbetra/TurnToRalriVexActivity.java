/*
 * Full-screen prompt opened when the package in DownloadActivity.ZDCLOCKPACKAGE is installed. The
 * TO_RALRIVEX extra, read in onCreate, picks the message in onStart. On the confirm button it also
 * picks the activity to open in that package: StrikeActivity for "telltime", or GetupActivity with
 * tid 11 for "clocksetting". Either button finishes this screen.
 */
package com.ralrivex.works.talbetra;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class TurnToRalriVexActivity extends Activity  implements View.OnClickListener{
    /**
     * Caller's tag, set in onCreate and read by onStart and onClick.
     */
    private String receive = null;
    private TextView adText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
		,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.turntozdclock_layout);
		findViewById(R.id.no_btn).setOnClickListener(this);
		findViewById(R.id.tozdclock_btn).setOnClickListener(this);
		adText = (TextView)findViewById(R.id.ad_wordsZD);
		Bundle bundle = getIntent().getExtras();
		// The extras must hold "TO_RALRIVEX", or later equals calls throw a NullPointerException.
		receive = (String) bundle.get("TO_RALRIVEX");		
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Any other tag leaves the layout's own text in place.
		if(receive.equals("telltime")){
			adText.setText(R.string.tellTimeText);
		}else if(receive.equals("clocksetting")){
			adText.setText(R.string.clockText);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.no_btn:{
			this.finish();
			break;
		}
		case R.id.tozdclock_btn:{
			Intent intent = new Intent();
			// With a tag other than the two known ones nothing is launched, and the screen just
			// closes.
			if(receive.equals("telltime")){
				final ComponentName cName = new ComponentName(DownloadActivity.ZDCLOCKPACKAGE, 
				"com.torvonix.android.ralrivex.ui.tpl.StrikeActivity");
				intent.setComponent(cName);
				this.startActivity(intent);
			}else if(receive.equals("clocksetting")){
				final ComponentName cName = new ComponentName(DownloadActivity.ZDCLOCKPACKAGE, 
				"com.torvonix.android.ralrivex.ui.tpl.GetupActivity");
				intent.putExtra("tid", 11);
				intent.setComponent(cName);
				this.startActivity(intent);
			}
			this.finish();
			break;
		}
		}
	}

}
