/*
 * Edits the single alarm clock stored under id 11 through a time wheel and three rows for ring,
 * repeat and snooze, with each row's label and value mirrored in the private "idea" preferences.
 * Before a picker opens, each row records the wheel time in lastH/lastM. onActivityResult takes
 * the picker's result and sets resumeAlarm, and onResume then reloads the stored time via initTime
 * before putting the recorded wheel time back. saveSetings copies the fields into the Clock,
 * stores it and starts ClockService. Back opens a yes/no prompt, and its answer under
 * REQUEST_CODE_SAVE decides whether to save before finishing.
 */
package com.ralrivex.works.talbetra;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.torvonix.android.ralrivex.engine.InvalidLoopGapValueListException;
import com.torvonix.android.ralrivex.logic.IMediaSettingsLogic;
import com.torvonix.android.ralrivex.logic.IStrikeLogic;
import com.torvonix.android.ralrivex.logic.impl.ClockLogicImpl;
import com.torvonix.android.ralrivex.logic.impl.MediaSettingsLogicImpl;
import com.torvonix.android.ralrivex.logic.impl.StrikeLogicImpl;
import com.torvonix.android.ralrivex.logic.impl.exception.InvalidNextAlarmTimeException;
import com.torvonix.android.ralrivex.logic.impl.exception.LunarExeption;
import com.torvonix.android.ralrivex.logic.impl.exception.UniqueClockException;
import com.torvonix.android.ralrivex.logic.impl.exception.UnsupportLoopTypeException;
import com.torvonix.android.ralrivex.model.Clock;
import com.torvonix.android.ralrivex.model.MediaSettings;
import com.torvonix.android.ralrivex.util.ActivityUtils;
import com.torvonix.wheelctrl.HHMM_CtrlForVirgo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ClockSettingActivity extends BaseActivity implements View.OnClickListener{
	
	private static final int REQUEST_CODE_DELAY = 1;
	private static final int REQUEST_CODE_LOOP = 2;//闹钟重复 自定义
	private static final int REQUEST_CODE_SAVE = 3;
	/**
	 * Monday-first order: index i here matches the "chime"+i preference keys and the loop picker's
	 * boolean array, so chime0 is Monday and chime6 is Sunday. The entries are Calendar day
	 * constants, not times.
	 */
	public static final long[] DAYS_OF_WEEK = { Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY };
	private TextView alarmOnOffText;
	
	
	private ImageView chooseImg;
	private TextView ctextView;
	private Boolean appcheck;
	/**
	 * Set by every onActivityResult, so the next onResume puts lastH/lastM back on the wheel
	 * instead of the stored time; onResume clears it.
	 */
	private boolean resumeAlarm;//再次进入的标识
	private LinearLayout ll1, ll2, ll3;
	private TextView ringText,delayText, loopText;
	private Button stop_alarm,ok;
	private IMediaSettingsLogic mSettingsLogic;
	private String name;
	private MediaSettings mSettings = null;
	/**
	 * Snooze length in minutes; saveSetings turns it into milliseconds.
	 */
	private int delayTime;
	/**
	 * Repeat code from the loop picker, 1 by default; saveSetings maps each code to a loop type.
	 */
	private int loop;
	private boolean[] customAlarmLoop = new boolean[7];
	private SharedPreferences sp;
	private String delayTimeText;
	private String circleText;
	private TextView date;
	private HHMM_CtrlForVirgo ctrl;
	Bundle bundle;
	Intent intent;
	Clock clock;
	Clock cloneClock;
	/**
	 * The stored alarm time, set by initTime, or the wheel time once alarmTimeSave has run. The
	 * daily or loop-type-5 gap written by saveSetings comes from them.
	 */
	int hour;
	int minute;
	int am_pm;
	/**
	 * Wheel time in 24-hour form, captured just before a picker or the save prompt opens and
	 * restored after it returns.
	 */
	int lastH,lastM;
	private String[] noonItems ;
	IStrikeLogic ringSet;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_layout);
		noonItems = getResources().getStringArray( R.array.am_pm );
		
		ringText = (TextView)findViewById(R.id.ringText);
		delayText = (TextView)findViewById(R.id.delayTimeTextView);
		loopText = (TextView)findViewById(R.id.loopText);
		alarmOnOffText = (TextView)findViewById(R.id.alarm_start_stop);
		chooseImg = (ImageView) findViewById(R.id.alarm_choose_img);
		ctextView = (TextView) findViewById(R.id.alarm_choose_txt);
		
		intent = new Intent();// 创建Intent对象
		bundle = new Bundle();
		ringSet = StrikeLogicImpl.getInstance(getApplicationContext());
		
		mSettingsLogic = MediaSettingsLogicImpl.getInstance(getApplicationContext());
		  
		// The media settings and the clock share id 11, and saveSetings attaches these settings to
		// the clock.
		mSettings = mSettingsLogic.getNotNullMediaSettingsByTid(11);
		sp=getSharedPreferences("idea", Context.MODE_PRIVATE);
		String setRingText = sp.getString("setRingText", getResources().getString(R.string.ring_setting_v));
		ringText.setText(setRingText);
		String setdelayText =sp.getString("delayTimeText", getResources().getString(R.string.delay5mins) );
		delayText.setText(setdelayText);
		String setLoopText = sp.getString("loopText", getString(R.string.ring_time_v));
		loopText.setText(setLoopText);
		// The shown labels and the numbers behind them are separate keys, so both are read; the
		// number defaults are 5 minutes and code 1.
		delayTime = sp.getInt("delayTimeInt", 5);
		loop = sp.getInt("loopInt", 1);
		
		date = (TextView) findViewById(R.id.date_setting);
		date.setText(formattedDate);
		
		if (ctrl == null){		// Create Wheel view
			RelativeLayout ll = (RelativeLayout) findViewById(R.id.time);
			
			if (DateFormat.is24HourFormat(this)) {
				ll.setBackgroundResource(R.drawable.wheel_bj2);
			} else {
				ll.setBackgroundResource(R.drawable.wheel_bj3);
			}
			  
			ctrl = onGetDateView();
			LayoutParams lp = new LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			ll.addView(ctrl, lp);
			
		}
		
		
		
		clock = ClockLogicImpl.getInstance(this).getClockByTID(11);
	        // With no stored clock, a fresh disabled one is used, so the switch shows off until a
	        // save turns it on.
	        if(clock == null){
    		clock = new Clock();
    		clock.setEnabled(false);//默认的闹钟状态
    	}
        		
        ll1 = (LinearLayout) findViewById(R.id.linearLayout1);
        ll1.setOnClickListener(this);
        ll2 = (LinearLayout) findViewById(R.id.linearLayout2);
        ll2.setOnClickListener(this);
        ll3 = (LinearLayout) findViewById(R.id.linearLayout3);
        ll3.setOnClickListener(this);
        
        findViewById(R.id.alarm_choose).setOnClickListener(this);
        findViewById(R.id.alarmSaveOk).setOnClickListener(this);
        appcheck = Tools.appCheck(this);
        if (appcheck) {
        	startActivity(new Intent(this, TurnToRalriVexActivity.class).putExtra("TO_RALRIVEX", "clocksetting"));
        }
	}	
	
	@Override
	protected void onRestart(){
		super.onRestart();
		initTime();
		}
  /**
   * Also sets hour and minute, so a daily or once save that doesn't go through alarmTimeSave uses
   * the stored time.
   */
  private void initTime() {
  	Calendar c = Calendar.getInstance();
  	c.setTimeInMillis(clock.getAlarmTime());
  	int h = c.get(Calendar.HOUR_OF_DAY);
  	int m = c.get(Calendar.MINUTE);
  	hour = h;
  	minute = m;
  	resumeAlarmTimeView(h,m);
  }
    
    /**
     * Takes a 24-hour time. In 12-hour mode the wheel's hour index is one less than the hour, and
     * noon is 1 from 12 onward; e.g. 15:20 gives index 14, minute 20, noon 1, which hour12_24
     * turns back into 15.
     */
    private void resumeAlarmTimeView(int lh,int lm){
    	if ( DateFormat.is24HourFormat(this) ){//是否为24小时制式
			ctrl.Set_hh( lh );//设定小时 
		}else{
			ctrl.Set_hh( lh - 1 );
		}
		ctrl.Set_mm( lm );//设定分钟 
		 if(lh >= 12){
				ctrl.Set_noon(1);//设定am  或 pm 
			}else{
				ctrl.Set_noon(0);//设定am  或 pm 
			}
    	
    }
    
    protected HHMM_CtrlForVirgo onGetDateView(){
        return new HHMM_CtrlForVirgo( this , noonItems, 7, 30 );
    }

	@Override
	protected void onResume() {
		super.onResume();
		
		// The stored time goes on the wheel first. When returning from a picker or the prompt, the
		// time recorded before leaving then overrides it, so unsaved wheel edits survive.
		initTime();
    	if (resumeAlarm) {
			resumeAlarmTimeView(lastH,lastM);
			resumeAlarm = false;
    	}
	
		updateSettings();
		// Resizes the repeat label for its length and, while the clock is on, stores it again.
		updateCustomLoopText((String) loopText.getText());
		
	}

	/**
	 * While the alarm is on, the switch offers to turn it off and the flag image is hidden; while
	 * it is off, the reverse.
	 */
	private void updateSettings() {
		if(clock.isEnabled()){
			ctextView.setText(getResources().getString(R.string.disabled));
			chooseImg.setBackgroundResource(R.drawable.disabled);
			alarmOnOffText.setText(getString(R.string.started));
			findViewById(R.id.imgAlarmFlag).setVisibility(View.GONE);
		}
		else{
			ctextView.setText(getResources().getString(R.string.enable));
			chooseImg.setBackgroundResource(R.drawable.enable);
			alarmOnOffText.setText(getString(R.string.noOn));
			findViewById(R.id.imgAlarmFlag).setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Set for every result, cancelled ones included, so onResume restores lastH/lastM.
		resumeAlarm = true;
		// Request code 7 with data carries a MediaSettings extra, which is stored by template type
		// before its ring name and path are read.
		if (7 == requestCode && data != null) {
				mSettings = (MediaSettings) data.getSerializableExtra("MediaSetting");
				mSettingsLogic.updateByTemplateType( mSettings );
    			if(mSettings == null)
   				return;
			
			name =  mSettings.getRingtoneName();
			String path = mSettings.getRingtonePath();
			sp=getSharedPreferences("idea",Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
				// The ring label is stored only while the clock is on. A missing name or path
				// resets the stored label to the default but leaves the shown label as it is.
				if (name != null && path != null) {
					if (clock.isEnabled()) {
							editor.putString("setRingText", name);
							saveSetings();
						}
					ringText.setText(name);
				} else {
					editor.putString("setRingText", getResources().getString(R.string.ring_setting_v) );
				}
				editor.commit();
				resumeAlarmTimeView(lastH,lastM);
		}
		
		if(requestCode == REQUEST_CODE_DELAY && resultCode == RESULT_OK ){
			Bundle extras = data.getExtras();
			if (extras != null) {
				// Minutes, 5 if the picker sent none. The preferences are written only while the
				// clock is on, and saveSetings then also stores the clock.
				delayTime = extras.getInt("delaytime", 5);
				delayTimeText = extras.getString("delayTimeText");
				delayText.setText(delayTimeText);
				sp=getSharedPreferences("idea",Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				if (clock.isEnabled()) {
					editor.putInt("delayTimeInt", delayTime);
					editor.putString("delayTimeText", delayTimeText);
					saveSetings();
				}
				editor.commit();
			}
			resumeAlarmTimeView(lastH,lastM);
		}
		
		if(requestCode == REQUEST_CODE_LOOP && resultCode == RESULT_OK ){
			Bundle bundle=data.getExtras();
			if(bundle!=null){
				loop = bundle.getInt("alarmLoop", 1);
				sp=getSharedPreferences("idea",Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				// Seven flags in DAYS_OF_WEEK order, each saved as chime0..chime6 for
				// getCustomLoopGaps to read at save time.
				customAlarmLoop = bundle.getBooleanArray("checkedCustomLoop");
				if (customAlarmLoop != null) {
					for (int i = 0; i < DAYS_OF_WEEK.length; i++) {
						editor.putBoolean("chime" + i, customAlarmLoop[i]);
					}
					editor.commit();
				}
				circleText =bundle.getString("alarmLoopText");
				// Runs before setText because it sizes the label and persists the text it is
				// given, not the label's old text.
				updateCustomLoopText(circleText);
				loopText.setText(circleText);
			}
			resumeAlarmTimeView(lastH,lastM);
		}
		
		
		if (requestCode == REQUEST_CODE_SAVE && resultCode == RESULT_OK) {
			// Yes restores the wheel time captured in onBackPressed, reads it back as the alarm
			// time and saves; a failed save returns and keeps the screen open. No, or a successful
			// save, finishes.
			if (data.getBooleanExtra("saveSet", false)) {
				resumeAlarmTimeView(lastH, lastM);
				alarmTimeSave();
				if (!saveSetings()) {
					return;
				}
				saveToolTips();
			}
			finish();
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		lastAlarmTime();
		// The screen stays open until the answer comes back under REQUEST_CODE_SAVE.
		startActivityForResult(new Intent(this, ClockSettingSaveActivity.class), REQUEST_CODE_SAVE);
	}
	
	/**
	 * Shrinks a long label: Chinese text over 4 characters gets size 12, other text over 8
	 * characters gets 10, and the rest gets 15. E.g. a 10-character English day list gets 10.
	 */
	private void updateCustomLoopText(String text) {
		int len = text.length();
		if (ContextUit.isChinese()) {
			if (len > 4) {
				loopText.setTextSize(12);
			} else {
				loopText.setTextSize(15);
			}
		} else {
			if (len > 8) {
				loopText.setTextSize(10);
			} else {
				loopText.setTextSize(15);
			}
		}
		
		sp=getSharedPreferences("idea",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// The repeat text and code are persisted only for an enabled clock; otherwise the commit
		// writes nothing.
		if (clock.isEnabled()) {
			editor.putString("loopText", text);
			editor.putInt("loopInt", loop);
		}
		editor.commit();
	}
	
	private void saveToolTips() {
		if (clock.isEnabled()) {
			Toast.makeText(this, R.string.clock_set_save_tips,
					Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Alarm time change
	 */
	private void alarmTimeChange() {
		int hNow = hour12_24();
		int mNow = ctrl.Get_mm();
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hNow);
		c.set(Calendar.MINUTE, mNow);
		clock.setAlarmTime(c.getTimeInMillis());
	}
	
	/**
	 * 最后闹钟时间的记录
	 */
	private void lastAlarmTime(){
		lastH = hour12_24();
		lastM = ctrl.Get_mm();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.linearLayout1:
			lastAlarmTime();
			ActivityUtils.startMediaSettings(this, mSettingsLogic.getNotNullMediaSettingsByTid(11));
			break;
		case R.id.linearLayout2:
			lastAlarmTime();
			Intent intentLoop = new Intent(this,SetAlarmLoopActivity.class );
			startActivityForResult( intentLoop , REQUEST_CODE_LOOP );
			break;
		case R.id.linearLayout3:
			lastAlarmTime();
			Intent intentDelay = new Intent ( this , SetDelayTimeActivity.class ); //开启
			startActivityForResult ( intentDelay , REQUEST_CODE_DELAY );
			break;

		case R.id.alarm_choose:
			// Enabling saves the wheel time and all settings. Disabling only clears the flag and
			// persists the clock, leaving the preferences untouched; if that fails it stays on.
			if(!clock.isEnabled()){
				alarmTimeSave();
				saveSetings();
			}else {
				clock.setEnabled(false);
				storeClock(true);
			}
			updateSettings();
			break;
		case R.id.alarmSaveOk:
			alarmTimeSave();
			if (saveSetings()) {
				saveToolTips();
				finish();
			}
			break;
		}
	}
	
	/**
	 * Stores the settings and the clock. If the clock can't be stored (a custom repeat with no
	 * day), it keeps its on/off flag, the user is told, and false is returned.
	 */
	private boolean saveSetings() {
		sp=getSharedPreferences("idea",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		
		// Writes every label and value unconditionally, unlike the picker handlers, which write
		// only while the clock is on.
		editor.putString("setRingText", ringText.getText().toString());
		editor.putInt("delayTimeInt", delayTime);
		editor.putString("delayTimeText", delayText.getText().toString());
		editor.putString("loopText", loopText.getText().toString());
		editor.putInt("loopInt", loop);
		editor.commit();
		
		clock.setMediaSettings(mSettings);
		
		clock.setTemplateType(11);
		// Minutes to milliseconds: 5 becomes 300000.
		clock.setDelayTime(delayTime * 1000L * 60);
		// This earlier flag is what storeClock restores if storing fails; saving turns the clock
		// on before storing it.
		boolean wasEnabled = clock.isEnabled();
		clock.setEnabled(true);
		
		// Loop codes: 0 means weekdays Mon–Fri, 1 means daily at hour:minute, 2 means once
		// with the same gap, and 3 means the checked custom days. Any other value keeps the
		// clock's previous loop settings.
		switch (loop) {
			case 0:
				clock.setLoopType(ClockLogicImpl.LOOP_TYPE_WEEKLY);
				clock.setLoopGapValueList(getDefaultLoopGaps());
				break;
			case 1:
				clock.setLoopType(ClockLogicImpl.LOOP_TYPE_DAILY);
				List<Long> list = new ArrayList<Long>();
				// Milliseconds since midnight. The hour term is int arithmetic, and 23 hours is
				// 82,800,000, within int range. E.g. 7:30 gives 25,200,000 + 1,800,000 =
				// 27,000,000.
				list.add( hour * 1000 * 60 * 60 + minute * 60 * 1000L );
				clock.setLoopGapValueList(list);
				break;
			case 2:
				clock.setLoopType(ClockLogicImpl.LOOP_TYPE_ONCE);
				List<Long> list1 = new ArrayList<Long>();
				list1.add( hour * 1000 * 60 * 60 + minute * 60 * 1000L );
				clock.setLoopGapValueList( list1 );
				break;
			case 3://Custom loop.
				clock.setLoopType(ClockLogicImpl.LOOP_TYPE_WEEKLY);
				List<Long> list2 = getCustomLoopGaps();
				clock.setLoopGapValueList(list2);
				break;
		}
		if (!storeClock(wasEnabled)) {
			return false;
		}
		
		Intent intent =  new Intent();
		intent.setClass(getApplicationContext(), ClockService.class);
		// Started after every successful save, so the service sees the updated clock.
		startService(intent);
		return true;
	}
	
	/**
	 * Stores the clock. If it can't be stored, it gets back the given on/off flag, the user is
	 * told, and false is returned.
	 */
	private boolean storeClock(boolean enabledIfFailed) {
		try {
			ClockLogicImpl.getInstance(this).addOrEditClock(clock);
			return true;
		} catch (UnsupportLoopTypeException e) {
			e.printStackTrace();
		} catch (LunarExeption e) {
			e.printStackTrace();
		} catch (InvalidNextAlarmTimeException e) {
			e.printStackTrace();
		} catch (InvalidLoopGapValueListException e) {
			e.printStackTrace();
		} catch (UniqueClockException e) {
			e.printStackTrace();
		}
		clock.setEnabled(enabledIfFailed);
		Toast.makeText(this, R.string.common_save_fail, Toast.LENGTH_SHORT).show();
		return false;
	}
	
	private void alarmTimeSave() {
		Calendar c = Calendar.getInstance();
		// Also updates hour and minute, which the daily and once gaps read, so it must run before
		// saveSetings. Only hour and minute are set: the date, seconds and milliseconds stay at
		// the current moment.
		hour = hour12_24();
		minute = ctrl.Get_mm();
		c.set(Calendar.HOUR_OF_DAY, hour );
		c.set(Calendar.MINUTE, minute );
		clock.setAlarmTime(c.getTimeInMillis());
	}
	
	/**
	 * Converts the wheel to a 24-hour hour. In 12-hour mode, am adds one to the index and turns 12
	 * into 0 (index 11 is midnight). Pm adds 13 to indexes up to 12 and 1 to larger ones, then
	 * turns 24 into 12: index 11 is noon, and both index 2 and index 14 give 15. Any other noon
	 * value gives 0.
	 */
	private int hour12_24() {
		int hh = 0;
		if( android.text.format.DateFormat.is24HourFormat(this) ){
			hh = ctrl.Get_hh();
		}else{
			am_pm = ctrl.Get_noon();
			switch( am_pm ){
				case 0: //am //0,1,2...11
					hh = ctrl.Get_hh() + 1 ;
					if( hh == 12 ){ //12:00am
						hh = 0;
					}					
					break;
				case 1: //pm //12,13,14...23
					if( ctrl.Get_hh() - 12 > 0 ){
						hh = ctrl.Get_hh() + 1;
					}else{
						hh = ctrl.Get_hh() + 12  + 1 ;
					}
					if( hh == 24 ){ //12:00pm
						hh = 12;
					}					
					break;
			}
		}
		
		return hh;
	}

	/**
	 * The first five entries, Monday to Friday, as Calendar day constants.
	 */
	private List<Long> getDefaultLoopGaps() {
		List<Long> list = new ArrayList<Long>();
		for (int i = 0; i < 5; i++) {
			list.add(DAYS_OF_WEEK[i]);
		}
		return list;
	}
	
	/**
	 * Rereads the flags from preferences, where a missing key counts as checked. With none saved,
	 * all seven days are returned in Monday-first order.
	 */
	private List<Long> getCustomLoopGaps() {
		List<Long> loopGaps = new ArrayList<Long>();
		sp=getSharedPreferences("idea",Context.MODE_PRIVATE);
		for (int i = 0; i < DAYS_OF_WEEK.length; i++) {
			customAlarmLoop[i] = sp.getBoolean("chime" + i, true);
		}
		for (int i = 0; i < DAYS_OF_WEEK.length; i++) {
			if (customAlarmLoop[i]) {
				loopGaps.add(DAYS_OF_WEEK[i]);
			}
		}
		return loopGaps;
	}

}
