/*
 * Screen for the hourly time announcement: it shows the chosen hours, the ring name and the
 * volume, and switches announcing on or off. Hour choices live in mHours, which is loaded from
 * strikeLogic and replaced by the result of SetChimeActivity. onClick starts the pickers with
 * request codes that onActivityResult matches. Display text is kept in the "idea" preferences
 * under strikeRingSet and checkedHoursText, and the on/off flag under zt, while strikeLogic holds
 * the real enabled state. update(), run from onResume and after each toggle, rebuilds the hour
 * list and swaps the labels, image and flag between the two states.
 */
package com.ralrivex.works.talbetra;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvonix.android.ralrivex.logic.IAlarmPlayLogic;
import com.torvonix.android.ralrivex.logic.IStrikeLogic;
import com.torvonix.android.ralrivex.logic.impl.AlarmPlayLogicImpl;
import com.torvonix.android.ralrivex.logic.impl.StrikeLogicImpl;
import com.torvonix.android.ralrivex.model.MediaSettings;

public class TellTimeActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * One flag per hour of day, index 0 for midnight. The whole array is replaced by strikeLogic's
	 * states in onCreate and by the picker's result, so its length follows whatever those return.
	 */
	private boolean[] mHours = new boolean[LEN];
	private static final int LEN = 24;
	private TextView date;
	private ImageView chooseImg;
	private TextView ctextView;
	private TextView strikeRing;
	private TextView chimeStrike;
	private static final int STRIKE_RING_SETTING_REQUEST_CODE = 1;
	private static final int STRIKE_CHIME_SETTING_REQUEST_CODE = 2;
	private SharedPreferences setting;
    private IStrikeLogic strikeLogic;
    private TextView start_stop;
    private IAlarmPlayLogic mAlarmPlayLogic;
    
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.telltime_layout);	
		date = (TextView) findViewById(R.id.date_tell_time);
		date.setText(formattedDate);
		chooseImg = (ImageView) findViewById(R.id.choose_img);
		ctextView = (TextView) findViewById(R.id.choose_txt);
		strikeRing = (TextView) findViewById(R.id.strikeRingChoose);
		chimeStrike = (TextView) findViewById(R.id.checkedHours);
		start_stop = (TextView) findViewById(R.id.start_stop);
		
		setting = getSharedPreferences("idea", Context.MODE_PRIVATE);
		String strikeRingSet = setting.getString("strikeRingSet", getResources().getString(R.string.tdesign2));
		// Outside a Chinese locale the stored ring name is ignored and the default label is shown
		// instead.
		if(ContextUit.isChinese()){
			strikeRing.setText(strikeRingSet);
		}else{
			strikeRing.setText(getString(R.string.tdesign2));
		}
		// The default label is used when no hour text has been saved. update() in onResume then
		// rewrites this view from mHours.
		String strikeChimeSet = setting.getString("checkedHoursText", getResources().getString(R.string.ttelltime2));
		chimeStrike.setText(strikeChimeSet);
		 
		strikeLogic = StrikeLogicImpl.getInstance(this);
		mAlarmPlayLogic = AlarmPlayLogicImpl.getInstance(this);
        // strikeLogic must be set first. The saved per-hour states seed mHours before any click
        // can send them to the picker or to enabled().
        mHours = strikeLogic.getHourOfDayStates();
        findViewById(R.id.telltime_choose).setOnClickListener(this);
        turnview();
        MediaSettings mediaSettings = strikeLogic.getStrikeMediaSettings();
        initSeekbar(mediaSettings);
        // When the package named by DownloadActivity.ZDCLOCKPACKAGE is installed, a prompt opens
        // on top. Its "telltime" tag tells TurnToRalriVexActivity which text and target to use.
        if (Tools.appCheck(this)) {
        	startActivity(new Intent(this, TurnToRalriVexActivity.class).putExtra("TO_RALRIVEX", "telltime"));
        }
	}
	/**
	 * Volume is a percent from 0 to 100. It is saved and previewed only when the drag ends, so
	 * positions in between are ignored.
	 */
	private void initSeekbar(MediaSettings mediaSettings) {
        SeekBar sb = (SeekBar) findViewById(R.id.volume);

        sb.setProgress(mediaSettings.getVolumeValue());
        sb.setMax(100);
        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress,
                    boolean fromUser) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                int percent = seekBar.getProgress();
                strikeLogic.setVolume(percent);
                mAlarmPlayLogic.previewVolume(percent);
                updateSettingSuccess();
            }
        });
    }
	/**
	 * The confirmation appears only while announcing is on.
	 */
	private void updateSettingSuccess() {
		if (strikeLogic.isEnabled()) {
			Toast.makeText(this,R.string.str_strike_setting_enabled,Toast.LENGTH_SHORT).show();
	    }
	}
	public void turnview()
	{
		findViewById(R.id.ttelltime).setOnClickListener(this);
		findViewById(R.id.tvoice).setOnClickListener(this);
		findViewById(R.id.tdesign).setOnClickListener(this);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		SharedPreferences.Editor editor;
		setting=this.getSharedPreferences("idea", Context.MODE_PRIVATE);
		editor = setting.edit();
		// Each branch needs non-null data, so a result with no data leaves the display and stored
		// values unchanged.
		if (requestCode == STRIKE_RING_SETTING_REQUEST_CODE 
				&& data != null) {
			switch (resultCode) {
			case RESULT_OK:
				// The ring name is shown and stored in every case, as DialogActivity stores the
				// choice whether the announcement is on or off.
				String strikeRingString = data.getExtras().getString("strikeRing");
				strikeRing.setText(strikeRingString);
				editor.putString("strikeRingSet", strikeRingString);
				editor.commit();				
				break;
			}
		}
		if (requestCode == STRIKE_CHIME_SETTING_REQUEST_CODE 
				&& data != null) {
			switch (resultCode) {
			case RESULT_OK:
				// The picker's array replaces mHours. It is pushed to strikeLogic only while
				// announcing is on; otherwise it waits for the next enable in onClick.
				mHours = data.getExtras().getBooleanArray("checkedChimeArray");
				if (strikeLogic.isEnabled()) {
					strikeLogic.enabled(mHours);
					Toast.makeText(this,R.string.str_strike_setting_enabled,Toast.LENGTH_SHORT).show();
				}
				updateTimeView();
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}	
	/**
	 * Builds a comma-joined list of the chosen hours; for example, hours 8 and 20 on a 24-hour
	 * device give "08:00,20:00". The text is stored only while announcing is on, so when it is off
	 * the saved text stays as it was.
	 */
	private void updateTimeView() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < mHours.length; i++) {
			if (mHours[i]) {
				if (sb.length() != 0 ) {
					sb.append(",");
				}
			sb.append(getStrikeTimeString(i));
			}
		}
		chimeStrike.setText(sb);
        setting=this.getSharedPreferences("idea", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        if(strikeLogic.isEnabled()){
        	editor.putString("checkedHoursText", sb.toString());
        }
        editor.commit();
	}
	/**
	 * Formats one hour for the list. In 24-hour mode, 9 gives "09:00". In 12-hour mode, 0 gives
	 * "am 12:00", 9 gives "am 09:00", 12 stays "pm 12:00" and 13 becomes "pm 01:00".
	 */
	private String getStrikeTimeString(int hourOfDay) {
		String s = "";
		if (DateFormat.is24HourFormat(this)) {
			s = (hourOfDay < 10 ? ("0" + hourOfDay) : ("" + hourOfDay)) + ":00";
		} else {
			if (hourOfDay == 0) {
				s = "am 12:00";
			} else if (hourOfDay<12) {
				s = "am " + (hourOfDay < 10 ? ("0" + hourOfDay) : ("" + hourOfDay)) + ":00";
			} else {
				// afternoon hours are shown on the 12-hour clock
				int hour12 = hourOfDay > 12 ? hourOfDay - 12 : hourOfDay;
				s = "pm " + (hour12 < 10 ? ("0" + hour12) : ("" + hour12)) + ":00";
			}
		}
		return s;
	}
	/**
	 * Back clears the saved hour text when announcing is off, then finishes and consumes the key.
	 * Other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!strikeLogic.isEnabled()) {
				setting=this.getSharedPreferences("idea", Context.MODE_PRIVATE);
		        SharedPreferences.Editor editor = setting.edit();
		        editor.putString("checkedHoursText", null);
		        editor.commit();
			}
			this.finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Turning off writes zt false, disables strikeLogic and stores the noOn label as the hour
		// text. Turning on writes zt true and enables strikeLogic with the current mHours.
		// update() then redraws for the new state.
		case R.id.telltime_choose:{
			if(strikeLogic.isEnabled()){
				setting=this.getSharedPreferences("idea", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = setting.edit();
				editor.putBoolean("zt", false);
				editor.commit();
				strikeLogic.disabled();
				setting=this.getSharedPreferences("idea", Context.MODE_PRIVATE);
		        SharedPreferences.Editor editor1 = setting.edit();
		        editor1.putString("checkedHoursText", getString(R.string.noOn));
		        editor1.commit();
    		}else{
    			setting=this.getSharedPreferences("idea", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = setting.edit();
				editor.putBoolean("zt", true);
				editor.commit();
    			strikeLogic.enabled(mHours);
    		}
			update();
			break;
		}
		// In a Chinese locale the ring picker opens for a result and is passed the current enabled
		// flag. Elsewhere DownloadActivity opens with isEnglish 0, and no result comes back.
		case R.id.tdesign:{
			if(ContextUit.isChinese()){
				Intent intent = new Intent();
				intent.setClass(this, DialogActivity.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("StrikeIsEnable", strikeLogic.isEnabled());
				intent.putExtras(bundle);
				startActivityForResult(intent, STRIKE_RING_SETTING_REQUEST_CODE);
			}else{
				Intent intent = new Intent();
				intent.setClass(this, DownloadActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("isEnglish", 0);
				intent.putExtras(bundle);
	        	startActivity(intent);
			}
			break;
		}
		// Sends the current mHours as lastCheckedHours; the reply comes back to onActivityResult
		// as checkedChimeArray.
		case R.id.ttelltime:{
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putBooleanArray("lastCheckedHours", mHours);
			intent.putExtras(bundle);
			intent.setClass(this, SetChimeActivity.class);
			startActivityForResult(intent, STRIKE_CHIME_SETTING_REQUEST_CODE);
			break;
		}
    	}
	}
	@Override
	protected void onResume() {
		update();
		super.onResume();
	}
	/**
	 * When on, the disabled text and image are shown, start_stop shows the started label and
	 * imgFlag is hidden. When off, the enable set and the noOn label are shown and imgFlag is
	 * visible.
	 */
	private void update(){
		updateTimeView();
		if (strikeLogic.isEnabled()) {
    		ctextView.setText(getResources().getString(R.string.disabled));
    		chooseImg.setBackgroundResource(R.drawable.disabled);
    		start_stop.setText(getString(R.string.started));
    		findViewById(R.id.imgFlag).setVisibility(View.GONE);
    	}else{
    		ctextView.setText(getResources().getString(R.string.enable));
    		chooseImg.setBackgroundResource(R.drawable.enable);
    		start_stop.setText(getString(R.string.noOn));
    		findViewById(R.id.imgFlag).setVisibility(View.VISIBLE);
    	}
	}
}
