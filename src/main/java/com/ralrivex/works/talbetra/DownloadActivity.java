/*
 * Offers to download a missing strike sound package and hands the request to DownloadService. A
 * DownloadBroadcast registered for the "talbetraBroadcast" action, which the service sends, lives
 * from onCreate to onDestroy. The DownloadRing extra picks both the text shown and the APK
 * requested. The OK button checks network and SD card before starting the service, then closes the
 * screen and sets an OK result holding DownloadWhichBack.
 */
package com.ralrivex.works.talbetra;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zd.upload.DataManager;
import com.zd.upload.UploadSetting;
import com.torvonix.android.ralrivex.util.SDCardUtils;

public class DownloadActivity extends Activity implements View.OnClickListener {
	private static final String DOWNLOAD_URL_ROOT = "http://download.vendor.example/zdstrike/";
	private Button ok, cancelButton;
	private TextView tv;
	/**
	 * Read from the "isEnglish" extra. A value of 0, which is also what an absent key gives, swaps
	 * in the English notice when the locale is not Chinese. Values 4, 5 and 6 choose which record
	 * writeToFile saves.
	 */
	private int biaozhi = -1;
	private int downloadRing = 1;//以区别点击的是哪一种响铃，1为标准，2 为甜美
	private DownloadBroadcast downloadBroadcast;

    public static final String ZDCLOCKPACKAGE = "com.torvonix.android.ralrivex";
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(downloadBroadcast);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("talbetraBroadcast");
		downloadBroadcast = new DownloadBroadcast();
		// onDestroy unregisters this exact instance, so the field must not be replaced between the
		// two calls.
		registerReceiver(downloadBroadcast, intentFilter);

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.download_layout);
		tv = (TextView) findViewById(R.id.ad_words);
		ok = (Button) findViewById(R.id.try_btn);
		cancelButton = (Button) findViewById(R.id.cancel_btn);
		ok.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();

		// 1 selects the standard sound and 2 the sweet one; any other value leaves the layout's
		// own text in place.
		downloadRing = bundle.getInt("DownloadRing");
		switch (downloadRing) {
		case 1:
			tv.setText(getResources().getString(R.string.strike_stand));
			break;
		case 2:
			tv.setText(getResources().getString(R.string.strike_sweet));
			break;
		default:
		}

		biaozhi = bundle.getInt("isEnglish");
		if(!ContextUit.isChinese() && biaozhi==0){
			tv.setText(getResources().getString(R.string.stike_when_english));
		}
	}

	/**
	 * Records a download event through DataManager. biaozhi 4, 5 or 6 logs CLOCK_DESIGN_DOWNLOAD,
	 * and every other value logs TELL_TIME_DOWNLOAD.
	 */
	protected void writeToFile() {
		switch (biaozhi) {
		case 4:
			DataManager.getInstance().writeToFile(DownloadActivity.this, UploadSetting.CLOCK_DESIGN_DOWNLOAD);
			break;
		case 5:
			DataManager.getInstance().writeToFile(DownloadActivity.this, UploadSetting.CLOCK_DESIGN_DOWNLOAD);
			break;
		case 6:
			DataManager.getInstance().writeToFile(DownloadActivity.this, UploadSetting.CLOCK_DESIGN_DOWNLOAD);
			break;
		default:
			DataManager.getInstance().writeToFile(DownloadActivity.this, UploadSetting.TELL_TIME_DOWNLOAD);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 10) {
			finish();
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.try_btn:
			// Each failed check shows a toast and returns, leaving the screen open so the user can
			// try again.
			if(!Tools.hasInternet(getApplicationContext())){
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_net), Toast.LENGTH_SHORT).show();
				return;
			}
			if(!SDCardUtils.isSdcardExist()){
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.test_sd), Toast.LENGTH_SHORT).show();
				return;
			}
			// Only the Chinese locale records the event and starts a download; in any other locale
			// the button just closes the screen. The service request carries the URL, the target
			// folder "TalbeTra", the display name and SERVICE_ADD_DOWNLOAD_URL, which
			// DownloadService uses to queue the URL.
			if (ContextUit.isChinese()) {
				writeToFile();
				if(downloadRing==1){
					Intent intent = new Intent(this,DownloadService.class);
					intent.putExtra("url",
							DOWNLOAD_URL_ROOT.concat("zdstrike_std.apk"));
					intent.putExtra("downloadDir", "TalbeTra");
					intent.putExtra("apkName", getString(R.string.bslssz2));
					intent.putExtra("type", UploadSetting.SERVICE_ADD_DOWNLOAD_URL);
					startService(intent);
				}
				if(downloadRing==2){
					Intent intent = new Intent(this,DownloadService.class);
					intent.putExtra("url",
							DOWNLOAD_URL_ROOT.concat("zdstrike_sweet.apk"));
					intent.putExtra("downloadDir", "TalbeTra");
					intent.putExtra("apkName", getString(R.string.bslssz3));
					intent.putExtra("type", UploadSetting.SERVICE_ADD_DOWNLOAD_URL);
					startService(intent);
				}
				finish();
				downloadBack();
			}else{
				finish();
			}
			break;
			
		case R.id.cancel_btn:
			finish();
			break;
			
		default:
		}
	}

	/**
	 * Sets an OK result whose DownloadWhichBack is the requested sound, the value DialogActivity's
	 * onActivityResult switches on.
	 */
	private void downloadBack(){
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("DownloadWhichBack", downloadRing);
		intent.putExtras(bundle);
		this.setResult(RESULT_OK, intent);
	}
}
