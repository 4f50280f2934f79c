/*
 * Lets the user pick one of three strike sounds and saves the choice through the strike logic
 * object. The chosen name goes back to the caller as an OK result under "strikeRing". The default
 * choice sets type 0 on the current StrikePackage, while the standard and sweet choices set type 1
 * plus a package name. Each choice then runs afterSelectStrikeStyle, which applies the package or,
 * if it is not installed, opens DownloadActivity with request code 10. A result from that screen
 * carrying DownloadWhichBack replays the matching choice.
 */
package com.ralrivex.works.talbetra;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.torvonix.android.ralrivex.logic.IStrikeLogic;
import com.torvonix.android.ralrivex.logic.impl.StrikeLogicImpl;
import com.torvonix.android.ralrivex.model.StrikePackage;

public class DialogActivity extends BaseActivity implements View.OnClickListener{
	private IStrikeLogic mStrikeLogic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_layout);
		findViewById(R.id.linearLayoutD2).setOnClickListener(this);
		findViewById(R.id.linearLayoutD3).setOnClickListener(this);
		findViewById(R.id.linearLayoutD4).setOnClickListener(this);
		mStrikeLogic = StrikeLogicImpl.getInstance(this);
	}
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		// Only results from the download screen (request 10) that carry data are handled.
		// DownloadWhichBack 1 reruns the standard choice, 2 reruns the sweet one, and any other
		// value just closes this dialog.
		if (requestCode==10 && data != null ){ 
			int which = data.getExtras().getInt("DownloadWhichBack");
			switch(which){
			case 1: 
				standRing();
				break;
			case 2:
				sweetRing();
				break;
			default:;
			}
			this.finish();
		} 
	} 
	public void onClick(View v) {
		switch(v.getId()){
		// The default sound keeps whatever package name the current StrikePackage has and only
		// switches its type to 0. The dialog closes whether or not that package is installed.
		case R.id.linearLayoutD2: 
			Bundle bundle = new Bundle(); 
			Intent intent = new Intent(); 
			StrikePackage strikePackage = mStrikeLogic.getStrikePackage();
			strikePackage.setType(0);
			afterSelectStrikeStyle(strikePackage,0);
			if(StrikeLogicImpl.getInstance(this).isStrikePackageInstalled(strikePackage)){
				mStrikeLogic.setStrikePackage(strikePackage);
				bundle.putString("strikeRing", getString(R.string.tdesign2));
				intent.putExtras(bundle); 
				this.setResult(RESULT_OK, intent);
			}
			finish();
			break;
		case R.id.linearLayoutD3:
			standRing();
			break;
		case R.id.linearLayoutD4:
			sweetRing();
			break;
		default:
		}
	}
	private void standRing(){
		Bundle bundle = new Bundle(); 
		Intent intent = new Intent(); 
		StrikePackage strikePackage = mStrikeLogic.getStrikePackage();
		strikePackage.setType(1);
		strikePackage.setPackageName("com.torvonix.android.zdclockstrike.standard");
		// The 1 passed here becomes DownloadRing 1 if the download screen is needed, which that
		// screen reads as the standard sound.
		afterSelectStrikeStyle(strikePackage,1);
		if(StrikeLogicImpl.getInstance(this).isStrikePackageInstalled(strikePackage)){
			mStrikeLogic.setStrikePackage(strikePackage);
			bundle.putString("strikeRing", getString(R.string.bslssz2));
			intent.putExtras(bundle); 
			this.setResult(RESULT_OK, intent);
			finish();
		}
	}
	private void sweetRing(){
		Bundle bundle = new Bundle(); 
		Intent intent = new Intent(); 
		StrikePackage strikePackage = mStrikeLogic.getStrikePackage();
		strikePackage.setType(1);
		strikePackage.setPackageName("com.torvonix.android.zdclockstrike.sweet");
		afterSelectStrikeStyle(strikePackage,2);
		if(StrikeLogicImpl.getInstance(this).isStrikePackageInstalled(strikePackage)){
			mStrikeLogic.setStrikePackage(strikePackage);
			bundle.putString("strikeRing", getString(R.string.bslssz3));
			intent.putExtras(bundle); 
			this.setResult(RESULT_OK, intent);
			finish();
		}
	}
	/**
	 * Runs before the caller's own installed check. If the package is installed and the locale is
	 * Chinese, the package is saved, and a toast shows when the launching intent's
	 * "StrikeIsEnable" extra is true (an absent key reads as false). If it is installed in any
	 * other locale, an OK result naming the default sound is set and the stored package is
	 * switched to type 0. If it is not installed, DownloadActivity starts with DownloadRing set to
	 * which and this screen closes.
	 */
	private void afterSelectStrikeStyle(StrikePackage sp, int which) {
		if (StrikeLogicImpl.getInstance(this).isStrikePackageInstalled(sp)) {
			if (ContextUit.isChinese()) {
				mStrikeLogic.setStrikePackage(sp);
				Boolean isEnable = getIntent().getExtras().getBoolean(
						"StrikeIsEnable");
				if (isEnable) {
					Toast.makeText(this, R.string.str_strike_setting_enabled,
							Toast.LENGTH_SHORT).show();
				}
			}else{
				Bundle bundle = new Bundle(); 
				Intent intent = new Intent(); 
				bundle.putString("strikeRing", getString(R.string.tdesign2));
				intent.putExtras(bundle); 
				this.setResult(RESULT_OK, intent);
				
				StrikePackage strikePackage = mStrikeLogic.getStrikePackage();
				strikePackage.setType(0);
				mStrikeLogic.setStrikePackage(strikePackage);
			}
		} else {
			Intent intent = new Intent(this, DownloadActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("DownloadRing", which);
			intent.putExtras(bundle);
			startActivityForResult(intent, 10);
			finish();
		}	
	}
}
