/*
 * Main screen of the widget app: it shows an animated figure whose frame set the user picks, the
 * chime and alarm status, and buttons for chime and alarm settings, a companion app download, more
 * apps and an options menu. A Handler loop started in onResume swaps frames every 200 or 400 ms,
 * reading the chosen set from the "idea" preferences that onClick writes, and a second message
 * starts a spinning animation on the menu image; onPause, onStop and onDestroy remove both
 * messages. onCreate starts the feeds service, may show one recommendation dialog a day and
 * records usage data for upload. The download receiver is registered in onResume and unregistered
 * in onPause.
 */
package com.ralrivex.works.talbetra;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talbetra.propelling.FeedsInfo;
import com.talbetra.propelling.PropellingService;
import com.talbetra.propelling.RecommendDlg;
import com.zd.upload.ClockDataUploader;
import com.zd.upload.DataManager;
import com.zd.upload.UploadSetting;
import com.torvonix.android.ralrivex.global.ConfigManager;
import com.torvonix.android.ralrivex.logic.IStrikeLogic;
import com.torvonix.android.ralrivex.logic.impl.ClockLogicImpl;
import com.torvonix.android.ralrivex.model.Clock;
import com.torvonix.android.ralrivex.util.Env;
import com.torvonix.android.ralrivex.util.GoMore;
import com.torvonix.android.ralrivex.util.SDCardUtils;
import com.torvonix.android.ralrivex.util.TimeUtils;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;

public class TalbeTraActivity extends  BaseActivity implements View.OnClickListener{
	/**
	 * Singleton used to log usage events and to check whether the data upload has already run.
	 */
	private DataManager dataManager = DataManager.getInstance(); 
	
	/**
	 * Static, so the frame loop and chooseClothes share it; onCreate reassigns it to the current
	 * layout's image each time it runs.
	 */
	private static ImageView VirgoImg;
	private RelativeLayout clock_alarm,tell_time;
	private LinearLayout gmore,gdownload;
	private TextView timeField,toRalriVex,timePoint,date;
	NotificationManager notificationManager;
	Notification notification;
	/**
	 * Request code that routes the guide screen's reply to onActivityResult.
	 */
	private static final int REQUEST_CODE_TOGUIDE = 1;
	/**
	 * The "idea" preferences hold clothesIndex (0 to 3, default 0), the chime text and the guide
	 * flag; the editor is created once in onCreate and reused by onClick.
	 */
	private SharedPreferences setting;
	private SharedPreferences.Editor  editor;
	private Time time;
	
	/**
	 * Menu image that spins; width and height are half its size and serve as the rotation pivot.
	 */
	public ImageView flower;
	public int width,height;
	public Animation animation;
	private ConfigManager mConfigManager;

	public static final String URL = "http://download.acme.example/app/app_latest_widget.apk";
	
	/**
	 * Limits the feeds dialog to at most one showing a day: if the stored last-show time is not
	 * today it tries to show one, and only a dialog actually shown updates the stamp. Returns
	 * whether a dialog was shown.
	 */
	private boolean checkDialog() {
		boolean flag = false;
		if(!TimeUtils.isToday(mConfigManager.getLastFeedsUpdateDialogShowTime()))
		{
			boolean isShowed = checkOrShowFeedsDialog();
			if(isShowed)
			{
				// The stamp is stored in seconds, not milliseconds.
				mConfigManager.setLastFeedsUpdateDialogShowTime(
						  System.currentTimeMillis()/1000);
				flag = true;
			}
		}
		return flag;
    }
    
    /**
     * Loads the feeds dialog info from file and shows it when it has not expired and the config
     * manager allows its id; returns false when there is no info.
     */
    private boolean checkOrShowFeedsDialog()
    {
    	boolean isShowedDlg = false;
    	FeedsInfo feedsInfo = FeedsInfo.getFeedsDialogInfoFromFile(this);
    	if(feedsInfo != null)
    	{
    		long limitTime = feedsInfo.getLimit_time();
    		// A limit of 0 means no expiry; otherwise it is compared with the clock in
    		// milliseconds, so a limit in the past hides the dialog.
    		if(limitTime == 0 || limitTime > System.currentTimeMillis())
    		{
    			if(mConfigManager.canShowFeedsDialog(feedsInfo.getId()))
    			{
        			RecommendDlg dlg = new RecommendDlg(this,feedsInfo);
        			dlg.show();
        			isShowedDlg = true;
    			}
    		}
    	}
    	
    	return isShowedDlg;
    }
    
    
    
	/**
	 * 显示图片动画
	 */
	private static int index = 0;
	/**
	 * Frame sets for the four clothes choices: clothesIndex 0 uses these six frames, 1 uses
	 * imgFace2, 2 uses imgFace1 and 3 uses imgFace4; one static frame counter steps through
	 * whichever set is active.
	 */
	private static int[] imgFace3 = { 
		R.drawable.g1,
		R.drawable.g2,
		R.drawable.g3,
		R.drawable.g4,
		R.drawable.g5,
		R.drawable.g6
	};
	
	private static int[] imgFace2 = { 
		R.drawable.e1,
		R.drawable.e2,
		R.drawable.e3,
		R.drawable.e4
	};
	
	private static int[] imgFace1 = { 
		R.drawable.d1,
		R.drawable.d2,
		R.drawable.d3,
		R.drawable.d4
	};
	
	private static int[] imgFace4 = { 
		R.drawable.c01,
		R.drawable.c02,
		R.drawable.c03,
		R.drawable.c04,
		R.drawable.c05

	};
	
	
	/**
	 * 讲话的时间时间段
	 */
	private boolean[] daytimeHours = { false, false, false, false, false,
			false, false, false, true, true, true, true, true, true, true,
			true, true, true, true, true, true, true, false, false
	};
	
    /**
     * 闹钟对象
     */
	Clock clock;
	
	/**
	 * Strike logic.
	 */
	IStrikeLogic strikeLogic;
	
	private Handler ImgChangeHandler = new Handler() {// 动画使用到了handle，让动画可以循环起来
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 1 shows the next frame and re-posts itself; message 2 starts the menu image
			// spin once.
			switch (msg.what) {
			case 1:
				// This local index is the clothes choice from preferences, not the frame counter
				// of the same name; reading it on each tick makes a choice tapped in onClick apply
				// on the next frame.
				int index = setting.getInt("clothesIndex", 0);
				if(index == 1 || index == 2){
					// Any queued message 1 is removed before re-posting, so only one loop runs
					// even after onResume posts again. Sets 1 and 2 have four frames at 400 ms,
					// about 1.6 s a cycle; the others step every 200 ms.
					ImgChangeHandler.removeMessages(1);
					ImgChangeHandler.sendEmptyMessageDelayed(1, 400);
				}else{
					ImgChangeHandler.removeMessages(1);
					ImgChangeHandler.sendEmptyMessageDelayed(1, 200);
				}
				changeClothes(index);
				break;
			case 2:
				imageAnimation(flower, getApplicationContext());
				break;

			default:
				break;
			}
		}
	};
	
	
	private DownloadBroadcast downloadBroadcast;

	/**
	 * Starts the feeds service, shows the daily dialog before binding views, then sets up the
	 * click targets.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main); 
		
	    Intent intent = new Intent(this, PropellingService.class);
	    startService(intent);
	    
	    // The config manager must be set before checkDialog, which reads and writes its last-show
	    // time.
	    mConfigManager = ConfigManager.getInstance(this);
	    checkDialog();
		
	    
		timeField = (TextView) findViewById(R.id.timeField);
		timePoint =(TextView) findViewById(R.id.timePoint);
        time = new Time();
        time.setToNow();
        
		flower = (ImageView) findViewById(R.id.turn_guide);
		VirgoImg = (ImageView) findViewById(R.id.main_Virgo);
		
		toRalriVex =(TextView)findViewById(R.id.down_or_toRalrivex);
		
		tell_time =(RelativeLayout)findViewById(R.id.tell_time);
		clock_alarm =(RelativeLayout)findViewById(R.id.clock_alarm);
		gdownload =(LinearLayout)findViewById(R.id.gdownload);
		gmore =(LinearLayout)findViewById(R.id.gmore);
		
		tell_time.setOnClickListener(this);
		clock_alarm.setOnClickListener(this);
		gdownload.setOnClickListener(this);
		gmore.setOnClickListener(this);
		
		findViewById(R.id.clothes0).setOnClickListener(this);
		findViewById(R.id.clothes1).setOnClickListener(this);
		findViewById(R.id.clothes2).setOnClickListener(this);
		findViewById(R.id.clothes3).setOnClickListener(this);
		
		// Preferences are opened after the views; the Handler and onResume read them, and both run
		// only after onCreate returns.
		setting = this.getSharedPreferences("idea",
				Context.MODE_PRIVATE);
		editor = setting.edit();
		
		flower.setOnClickListener(this);
		System.out.println(flower);
		//在需要更新的界面中显示日期
        date = (TextView)findViewById(R.id.date);
		date.setText(formattedDate);
		setText();
		
		
		// Logs that the main screen was opened; the upload runs only while the data manager
		// reports no earlier upload, and the install event is written first so it goes out with
		// that upload.
		dataManager.writeToFile(this, UploadSetting.OPEN_MAIN_DESIGN);
		if (!dataManager.readIsUploaded(this)) {
			if (Tools.appCheck(this)){
					dataManager.writeToFile(this, UploadSetting.ALREADY_INSTALL);
			}
			try {
				new ClockDataUploader(this).UploadData();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

	}
	
	@Override
	protected void onStart() {
	super.onStart();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ImgChangeHandler.removeMessages(1);
    	ImgChangeHandler.removeMessages(2);
	}
	
	/**
	 * The download button shows an open label and icon when Tools.appCheck finds the companion
	 * app, otherwise a download label; onRestart repeats this so the button updates when the user
	 * comes back, for example after an install.
	 */
	private void setText(){
		if(Tools.appCheck(this)){
			toRalriVex.setText(R.string.tozdclock);
			findViewById(R.id.download_zd_Ico).setBackgroundResource(R.drawable.gdown);

		}else{
			toRalriVex.setText(R.string.gdown);
			findViewById(R.id.download_zd_Ico).setBackgroundResource(R.drawable.download_zd);

		}
	}
	
	@Override
	protected void onStop() {
		// Removing both messages stops the self re-posting frame loop while hidden; onResume
		// starts it again.
		ImgChangeHandler.removeMessages(1);
		ImgChangeHandler.removeMessages(2);
		super.onStop();
	}
	@Override
	protected void onPause() {
		// Pairs with registerReceiver in onResume, so each resume registers a fresh receiver and
		// each pause releases it.
		unregisterReceiver(downloadBroadcast);
		ImgChangeHandler.removeMessages(1);
		ImgChangeHandler.removeMessages(2);
		super.onPause();
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		setText();
	}
	
	/**
	 * Maps clothesIndex to its frame set; values outside 0 to 3 leave the image unchanged.
	 */
	private void changeClothes(int index) {
		switch (index) {
		case 0:
			chooseClothes(imgFace3);
			break;
		case 1:
			chooseClothes(imgFace2);
			break;
		case 2:
			chooseClothes(imgFace1);
			break;
		case 3:
			chooseClothes(imgFace4);
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Shows the frame at the shared counter and advances it, wrapping to 0 at the end. The first
	 * check covers a switch to a shorter set: with the counter at 4 or 5 from the six-frame set
	 * and a four-frame set chosen, it restarts at frame 0 instead of going out of bounds.
	 */
	private void chooseClothes(int[] clothes) {
		if (index >= clothes.length) {
			index = 0;
		}
		VirgoImg.setImageResource(clothes[index++]);
		if (index == clothes.length) {
			index = 0;
		}
	}

	/**
	 * 图片动画
	 * 
	 * @param image
	 * @param context
	 */
	public void imageAnimation(ImageView image, Context context) {
		// The pivot is the view's centre in its own coordinates, so the image spins in place; a
		// view not yet laid out reports a size of 0 and would pivot at its corner.
		width = image.getWidth() / 2;
		height = image.getHeight() / 2;
		System.out.println("width" + image.getWidth() / 2 + "height"
				+ image.getHeight() / 2);
		animation = new RotateAnimation(0, 360, width, height);
		// One full turn every 3 seconds at constant speed, repeated up to Integer.MAX_VALUE times.
		animation.setDuration(3000);
		animation.setInterpolator(context, android.R.anim.linear_interpolator);
		animation.setRepeatCount(Integer.MAX_VALUE);
		animation.setRepeatMode(-1);
		image.startAnimation(animation);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return super.onCreateOptionsMenu(menu);

	}

	/**
	 * 接收返回
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When the guide screen returns with btnToMain set true, this screen finishes too; a
		// result with no data is ignored.
		switch (requestCode) {
		case REQUEST_CODE_TOGUIDE:
			if (data != null) {
				boolean isback = data.getExtras().getBoolean("btnToMain");

				if (isback == true) {
					this.finish();
				}
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}	

	

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			super.onOptionsItemSelected(item);
			switch (item.getItemId()) {
			case R.id.item1:
				// Writes mainOrNot as false, then opens the guide screen for a result that
				// onActivityResult handles.
				setting = this.getSharedPreferences("idea", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = setting.edit();
				editor.putBoolean("mainOrNot", false);
				editor.commit();

				final Intent intent1 = new Intent();
				intent1.setClass(TalbeTraActivity.this, GuideActivity.class);
				startActivityForResult(intent1, REQUEST_CODE_TOGUIDE);
				break;
			case R.id.item2:
				sendEmail();
				break;
			case R.id.item3:
	                Intent it = new Intent(Intent.ACTION_VIEW);
	                // Opens this app's own store page, found by package name, through a chooser.
	                it.setData(Uri.parse("market://details?id=".concat(
	                		getPackageName())));
	                it = Intent.createChooser(it, null);
	                startActivity(it);
				break;
			case R.id.item4:
				Intent intent4 = new Intent();
				intent4.setClass(getApplicationContext(), AboutActivity.class);
				startActivity(intent4);
				break;
			}
			return true;
		}
		/**
		 * 发送邮件
		 */
		public void sendEmail() {
			// Builds a feedback mail to the support address: the subject carries the app name, and
			// the body starts with blank lines for the user's text, followed by ROM, API level,
			// model, country, IMEI and IMSI, one per line.
			String appName = getResources().getString(R.string.guidepage_app);
			Intent mailIntent = new Intent(Intent.ACTION_SEND);
			mailIntent.setType("plain/text");
			String[] recepient = new String[1];
			recepient[0] = "service@acme.example";
			mailIntent.putExtra(Intent.EXTRA_EMAIL, recepient);
			TelephonyManager mTelephonyMgr = (TelephonyManager) TalbeTraActivity.this
					.getSystemService(Context.TELEPHONY_SERVICE);
			String imsi = mTelephonyMgr.getSubscriberId(); // 取出IMSI
			String imei = mTelephonyMgr.getDeviceId();
			
			String tips = getResources().getString(R.string.tips );
			String rom = "ROM:" + Env.getRom();
			String api = "API:" + Env.getSDKLevel();
			String model = "Model:" + Env.getModels();
			String counry = "Country:" + Env.getCounty(getApplicationContext());
			String ImmeStr = "IMEI:" + imei;
			String ImsiStr = "IMSI:" + imsi;
			
			mailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.str_feedback_default_content_title, appName));
			mailIntent.putExtra(Intent.EXTRA_TEXT, "\n\n\n"
									+ tips + "\n"
									+ rom + "\n"
									+ api + "\n"
									+ model + "\n"
									+ counry + "\n"
									+ ImmeStr + "\n"
									+ ImsiStr );
			
			startActivity(Intent.createChooser(mailIntent, getString(R.string.str_select_email_client)));
		}
		
		
		@Override
		public void onClick(View v) { 
			// Each clothes button stores its choice 0 to 3 and sets both click flags; nothing is
			// redrawn here, because the Handler picks up the new clothesIndex on its next tick.
			switch (v.getId()) {
			case R.id.clothes0:
				this.editor.putInt("clothesIndex", 0);		
				this.editor.putBoolean("clickClothes1x1", true);
				this.editor.putBoolean("clickClothes2x2", true);
				this.editor.commit();
				break;
				
			case R.id.clothes2:
				this.editor.putInt("clothesIndex", 2);
				this.editor.putBoolean("clickClothes1x1", true);
				this.editor.putBoolean("clickClothes2x2", true);
				this.editor.commit();
				break;
				
			case R.id.clothes3:
				this.editor.putInt("clothesIndex", 3);
				this.editor.putBoolean("clickClothes1x1", true);
				this.editor.putBoolean("clickClothes2x2", true);
				this.editor.commit();
				
				break;
				
			case R.id.clothes1:
				this.editor.putInt("clothesIndex", 1);		
				this.editor.putBoolean("clickClothes1x1", true);
				this.editor.putBoolean("clickClothes2x2", true);
				this.editor.commit();
				break;
				
			/*
			 * when user click the "time strike" button, the program will skip
			 * to the settings activity
			 */
			case R.id.tell_time:
			    Intent intent01 = new Intent();
			    intent01.setClass(getApplicationContext(), TellTimeActivity.class);
			    startActivity(intent01);
			    break;
		        
			
			/*
			 * When user click the "alarm" button, the program will open the
			 * alarm settings activity
			 */
			 case R.id.clock_alarm:
				
				 Intent intent02 = new Intent();
				 intent02.setClass(getApplicationContext(),
									ClockSettingActivity.class);
				 startActivity(intent02);
			 
			 		break;
			 
			/*
			 * User can download ralrivex by clicking "GDownload" button
			 */
			case R.id.gdownload:
				// If the companion app is installed it is launched. Otherwise the download needs a
				// network and an SD card, and each missing one is reported by a toast; only then
				// is the fixed URL handed to DownloadService, saved under the TalbeTra folder.
				if(Tools.appCheck(TalbeTraActivity.this)){
					PackageManager packageManager = TalbeTraActivity.this.getPackageManager();
					Intent mIntent = packageManager.getLaunchIntentForPackage(DownloadActivity.ZDCLOCKPACKAGE);
					startActivity(mIntent);
					break;
				}else if (Tools.hasInternet(getApplicationContext()) == false) {
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.no_net), Toast.LENGTH_SHORT).show();
				}else{
					// use a toast to remind user that there is no sd card available
					if(!SDCardUtils.isSdcardExist()){
						Toast.makeText(getApplicationContext(),
								getResources().getString(R.string.test_sd), Toast.LENGTH_SHORT).show();
					}else{
					// goes to the background service
			        
					Intent serviceIntent = new Intent(this, DownloadService.class);
					serviceIntent.putExtra("url", URL);
					serviceIntent.putExtra("downloadDir", "TalbeTra");
					serviceIntent.putExtra("apkName",
							TalbeTraActivity.this.getString(R.string.ralrivex));
					serviceIntent.putExtra("type", UploadSetting.SERVICE_ADD_DOWNLOAD_URL);
					startService(serviceIntent);
					}
					}
					break;
				
			case R.id.gmore:// 更多精品
				// Tries a store search intent; when GoMore returns null, the WebViewActivity page
				// opens instead.
				if (Tools.hasInternet(getApplicationContext()) == true) {

					GoMore gm = new GoMore();
					Intent i = gm.getMarketIntent(getApplicationContext(),
							"com.android.vending", "market://search?q=acme");
					if (i == null) {// 更多精品
						i = new Intent();
						i.setClass(this, WebViewActivity.class);
					}
					startActivity(i);
				} else {
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.no_net),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.turn_guide://点击打开菜单
				// Tapping the spinning image opens the options menu.
				super.openOptionsMenu();
				break;
			}

		}
		
		/**
		 *  用于面板初始化显示
		 */
		@Override
		protected void onResume() {
			
	        // Registers the download receiver that onPause unregisters, and restarts both
	        // animation messages that were removed on pause.
	        IntentFilter intentFilter = new IntentFilter();
	        intentFilter.addAction("talbetraBroadcast");
	        downloadBroadcast = new DownloadBroadcast();
	        registerReceiver(downloadBroadcast, intentFilter);
			
			ImgChangeHandler.sendEmptyMessageDelayed(1, 200);
			// The spin starts a second after resume, once the image has normally been measured,
			// since its size sets the pivot.
			ImgChangeHandler.sendEmptyMessageDelayed(2, 1000);
			
			// A missing chime text or the noOn string itself both show the off icon and the noOn
			// label.
			String strikeChimeSet = setting.getString("checkedHoursText", null);
			timeField.setText(strikeChimeSet);
			
			if(strikeChimeSet == null||strikeChimeSet.equalsIgnoreCase(getString(R.string.noOn)) ){
				findViewById(R.id.telltime_show).setBackgroundResource(R.drawable.off);	
				timeField.setText(getString(R.string.noOn));

				
   			}else{
   				findViewById(R.id.telltime_show).setBackgroundResource(R.drawable.on);	
   			}
			
			// Alarm status comes from the clock with TID 11; a null clock leaves the icon and time
			// text as they are.
			clock = ClockLogicImpl.getInstance(this).getClockByTID(11);
			if (clock != null) {
				if(clock.isEnabled() == true){
					  Calendar c = Calendar.getInstance();
					  c.setTimeInMillis(clock.getAlarmTime());
					  int h = c.get(Calendar.HOUR_OF_DAY);
					  int m = c.get(Calendar.MINUTE); 
					
					  if(DateFormat.is24HourFormat(this)==true){
					      timePoint.setText(AlarmActivity.changeNum(h) + ":"
									+ AlarmActivity.changeNum(m));	      
					  }else{
						  String[] ampm = getResources().getStringArray(R.array.am_pm);
						  // 12-hour display: hour 0 shows as 12 AM; hour 12 becomes 24 so that
						  // h-12 gives 12 PM; hour 15 gives 3 PM.
						  if(h>=0&&h<12){//am	
							  if(h==0){
								  h=12;
							  }
							  timePoint.setText(getResources().getString(R.string.am)+ " " + AlarmActivity.changeNum(h) + ":"
										  +AlarmActivity.changeNum(m));
						  }else{
							  if(h==12){
								  h=24;
							  }
							  timePoint.setText(getResources().getString(R.string.pm)+ " " + AlarmActivity.changeNum(h-12) + ":"
										  +AlarmActivity.changeNum(m));
						  }	  
					  }

					  findViewById(R.id.alarm_show).setBackgroundResource(R.drawable.on);
					  
     				}else{
     					//闹钟未开启
     					findViewById(R.id.alarm_show).setBackgroundResource(R.drawable.off);
     					timePoint.setText(getString(R.string.noOn));
     				}
				}
			
			super.onResume();
		}

		

}
