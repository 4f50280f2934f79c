/*
 * Edits the MediaSettings passed in the launching Intent under "MediaSetting": the ringtone, ring
 * duration, volume and three checkbox flags. It returns the settings as the result. When
 * ConfigManager reports all alarms silent, a dialog runs first, and the editor is built only after
 * the user agrees to turn that off. Previews go through the shared AlarmPlayLogicImpl instance,
 * which reports back through the PlayerListener callbacks; these keep the preview button label in
 * step with isPreviewAll. Save writes through MediaSettingsLogicImpl before returning, while Back
 * returns the edited settings without that write.
 */
package com.torvonix.android.ralrivex.ui.ringtone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvonix.android.ralrivex.global.ConfigManager;
import com.torvonix.android.ralrivex.logic.IAlarmPlayLogic;
import com.torvonix.android.ralrivex.logic.impl.AlarmPlayLogicImpl;
import com.torvonix.android.ralrivex.logic.impl.MediaSettingsLogicImpl;
import com.torvonix.android.ralrivex.logic.impl.exception.NoMediaEffectException;
import com.torvonix.android.ralrivex.model.MediaSettings;
import com.torvonix.android.ralrivex.util.ActivityUtils;
import com.torvonix.android.ralrivex.util.DefaultRingtoneUtils;
import com.torvonix.android.ralrivex.util.TimeDistanceUtils;
import com.torvonix.android.ralrivex.util.Utils;
import com.torvonix.wheelctrl.R;

import java.io.File;

public class RingSettingsActivity extends Activity
	implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, AlarmPlayLogicImpl.PlayerListener {

	private MediaSettings mSettings = null;
	private Toast mToast;
	private IAlarmPlayLogic mPlayer = null;
	/**
	 * True only while a full preview started from the preview button is expected to play. It
	 * decides whether a volume change adjusts that playback or starts a volume-only preview, and
	 * whether the stop callbacks reset the button label.
	 */
	private boolean isPreviewAll = false;
	/**
	 * Volume restored when the sound icon unmutes. initSettingView copies it from the settings and
	 * replaces 0 with 80, so unmuting never restores silence.
	 */
	private int mLastVolume = 0;
	private ConfigManager mConfigManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//设置无标题
		setContentView(R.layout.ring_settings);

		mPlayer = AlarmPlayLogicImpl.getInstance(this);
		mPlayer.setPlayerListener(this);
		
		mConfigManager = ConfigManager.getInstance(RingSettingsActivity.this);
		// While the dialog is open, no view has listeners and mSettings stays null. onStart and
		// the callbacks that touch mSettings depend on initSettingView having run.
		if (mConfigManager.isAllClockSilent()) {
			showAllSilentDialog();
		} else {
			System.out.println("init");
			initSettingView();
		}
	}
	
	@Override
	public void onPlayerStop(int state) {
		// Playback ended, so a running full preview is over: the flag is cleared and the button
		// again reads as preview.
		if(isPreviewAll){
			isPreviewAll = false;
			((Button)findViewById(R.id.btn_preview)).setText(R.string.ring_setting_preview);
		}
		System.out.println("sotp");
	}
	
	@Override
	public void onBeforeStop() {
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// mSettings is null while the all-silent dialog is pending or when the Intent carried no
		// settings.
		if(mSettings != null) {
			String ringPath = mSettings.getRingtonePath();
			// If the chosen ringtone is an SD-card file that has been deleted, for example while
			// another screen was shown, the default ringtone is used instead. files[0] is stored
			// as the name and files[1] as the path.
			if(Utils.isSDCardFile(ringPath) && !(new File(ringPath).exists())) {
				String[] files = DefaultRingtoneUtils.getDefaultRingtone(this);
				mSettings.setRingtoneName(files[0]);
				mSettings.setRingtonePath(files[1]);
				updateRingtoneSelectView();
			}
		}
	}
	
	/**
	 * Reads the settings from the Intent, wires every control, and fills the views from the
	 * settings. It is called from onCreate or from the all-silent dialog's yes button.
	 */
	private void initSettingView() {
		System.out.println("int init");
		Intent i = getIntent();
		mSettings = (MediaSettings)i.getSerializableExtra("MediaSetting");
		// Returning here leaves the screen without listeners or values.
		if(mSettings == null){
			System.out.println("return");
			return ;
		}
		
		View v = findViewById(R.id.select_ringtone);
		updateRingtoneSelectView();
		v.setOnClickListener(this);
		// A long press resets the ringtone to the default and consumes the event.
		v.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				System.out.println("LONGCLICK");
				String[] files = DefaultRingtoneUtils.getDefaultRingtone(RingSettingsActivity.this);
				mSettings.setRingtoneName(files[0]);
				mSettings.setRingtonePath(files[1]);
				updateRingtoneSelectView();
				return true;
			}
		});
		
		findViewById(R.id.btn_preview).setOnClickListener(this);
		findViewById(R.id.btn_save).setOnClickListener(this);
		SeekBar sb = (SeekBar)findViewById(R.id.seek);
		sb.setOnSeekBarChangeListener(this);
		LinearLayout ll = (LinearLayout)findViewById(R.id.dure_layout);
		
		// The group starts from the stored duration. Each change is written straight back to
		// mSettings.
		durationButtons = new RingButtonGroup(this, ll, mSettings.getDuration());
		durationButtons.setOnDurationChangedListener(new RingButtonGroup.OnDurationChangedListener() {
			
			@Override
			public void onChange(long duration) {
				// Durations from 1 to 3000 ms, which is up to three seconds, get a warning toast
				// but are still stored. A duration of 0 gets no warning.
				if (duration > 0 && duration <= 3000) {
					showToast(getString(R.string.str_little_time_prompt, TimeDistanceUtils.getUnitTimeString(RingSettingsActivity.this, duration, 1)));
				}
				mSettings.setDuration(duration);
			}
		});
		
		ImageView soundIco = (ImageView)findViewById(R.id.sound_ico);
		soundIco.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				togglePreviewVolume((ImageView)v);
			}
		});

		((CheckBox)findViewById(R.id.checkbox1)).setOnCheckedChangeListener(this);
		((CheckBox)findViewById(R.id.checkbox2)).setOnCheckedChangeListener(this);
		((CheckBox)findViewById(R.id.checkbox3)).setOnCheckedChangeListener(this);

		if(mSettings != null) {
			// setProgress and setChecked fire onProgressChanged and onCheckedChanged when the
			// value changes. Those handlers write the same values back and refresh the sound icon.
			sb.setProgress(mSettings.getVolumeValue());
			((CheckBox)findViewById(R.id.checkbox1)).setChecked(mSettings.isVibrate());
			((CheckBox)findViewById(R.id.checkbox2)).setChecked(mSettings.isCresc());
			((CheckBox)findViewById(R.id.checkbox3)).setChecked(mSettings.isSilentRing());
			updateRingtoneSelectView();
		}
		// For example, a stored volume of 0 gives mLastVolume 80, and 45 stays 45.
		mLastVolume = mSettings.getVolumeValue();
		if(mLastVolume==0)
			mLastVolume=80;
	}
	
	/**
	 * Created in initSettingView. onActivityResult hands it the minutes and seconds chosen in the
	 * custom time screen.
	 */
	RingButtonGroup durationButtons;

	/**
	 * No, or cancelling the dialog, closes the screen. Yes clears the all-silent flag and only
	 * then builds the editor, so the settings are shown with the flag already off.
	 */
	private void showAllSilentDialog() {
		// 闹钟全静音的时候不允许进入声音设置，但是可以选择弹出对话框，设置闹钟全静音为false
		DialogInterface.OnClickListener clcikListener = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int which) {
				switch (which) {
				case DialogInterface.BUTTON_NEGATIVE:
					finish();
					break;
				case DialogInterface.BUTTON_NEUTRAL:
					mConfigManager.setAllClockSilent(false);
					initSettingView();
					break;

				default:
					break;
				}
			}
		};
		
		new AlertDialog.Builder(RingSettingsActivity.this).setTitle(
				R.string.dialog_title_text).setMessage(
						R.string.str_all_silent_tip).setNegativeButton(R.string.btn_no, clcikListener)
						.setNeutralButton(R.string.btn_yes, clcikListener).setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface arg0) {
								finish();
							}
						}).show();
	}
	
	/**
	 * A null ringtone name shows the ring_setting_v placeholder text instead.
	 */
	private void updateRingtoneSelectView() {
		TextView tv = (TextView)findViewById(R.id.select_ringtone);
		if(mSettings.getRingtoneName() == null) {
			tv.setText(getResources().getString(R.string.ring_setting_v));
		} else {
			tv.setText(mSettings.getRingtoneName());
		}
	}
	
	/**
	 * Each checkbox maps to exactly one flag: checkbox1 to vibrate, checkbox2 to cresc, checkbox3
	 * to silentRing.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch(buttonView.getId()){
		case R.id.checkbox1:
			mSettings.setVibrate(isChecked);
			break;
		case R.id.checkbox2:
			mSettings.setCresc(isChecked);
			break;
		case R.id.checkbox3:
			mSettings.setSilentRing(isChecked);
			break;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Every change, whether from the user or code such as the mute toggle, is stored at once.
		// Sound is played only when a touch ends, in onStopTrackingTouch.
		mSettings.setVolumeValue(seekBar.getProgress());
		updateSoundIcoView();
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		startPreviewVolume();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_preview:
			System.out.println("clickRingstone!!!!!!!");
			togglePreviewAll();
			break;
		case R.id.btn_save:
			System.out.println("clickRingstone!!!!!!!");
			saveSettings();
			break;
		case R.id.select_ringtone:
			System.out.println("clickRingstone!!!!!!!");
			// The picker is started with the current path and settings. Its choice comes back in
			// onActivityResult.
			ActivityUtils.startRingtone(this, mSettings.getRingtonePath(), mSettings);
			break;
		}
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		// Playback is stopped when the screen leaves the foreground so a preview does not keep
		// sounding.
		if(mPlayer.isPlaying()){
			mPlayer.stop();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// the picker's list took the player's one listener
		mPlayer.setPlayerListener(this);
		// 铃声选择
		if(4 == requestCode && data != null){
			final String path = data.getStringExtra("FilePath");
			final String name = data.getStringExtra("FileName");
			if(name != null && path != null) {
				mSettings.setRingtonePath(path);
				mSettings.setRingtoneName(name);
				updateRingtoneSelectView();
			}
		}
		//时间选择器
		if(requestCode == RingButtonGroup.REQUEST_CODE && data!=null) {
			// The defaults of 1 minute and 0 seconds apply when an extra is missing.
			int m = data.getIntExtra("setM", 1);
			int s = data.getIntExtra("setS", 0);
			durationButtons.onSelected(m, s);
		}
	}
	
	private void updateSoundIcoView() {
		ImageView soundIco = (ImageView)findViewById(R.id.sound_ico);
		if(mSettings.getVolumeValue() == 0) {
			soundIco.setImageResource(R.drawable.silent);
		} else {
			soundIco.setImageResource(R.drawable.button04);
		}
	}

	/**
	 * Mutes or unmutes by moving the seek bar. For example, at 60 it saves 60 and sets 0, and the
	 * next tap restores 60. onProgressChanged updates mSettings and the icon; no sound is played
	 * here.
	 */
	public void togglePreviewVolume(ImageView icoView) {
	
		SeekBar sb = (SeekBar)findViewById(R.id.seek);
		if (sb.getProgress() != 0) {
			mLastVolume = sb.getProgress();
			sb.setProgress(0);
		}else{
			sb.setProgress(mLastVolume);
		}
	}
	
	/**
	 * During a full preview, the playing sound's volume changes. Otherwise a volume-only preview
	 * plays at the new value.
	 */
	protected void startPreviewVolume() {
		if(isPreviewAll){
			mPlayer.updatePlayingVolume(mSettings.getVolumeValue());
		} else {
			mPlayer.previewVolume(mSettings.getVolumeValue());
		}
	}
	
	private void saveSettings() {
		MediaSettingsLogicImpl logic = MediaSettingsLogicImpl.getInstance(this);
		// If the update fails, a toast is shown and the screen stays open with the edits kept.
		if (!logic.updateByTemplateType(mSettings)) {
			Toast.makeText(getApplicationContext(), R.string.common_save_fail, Toast.LENGTH_SHORT).show();
			return;
		}
		
		Intent i = new Intent();
		i.putExtra("MediaSetting", mSettings);
		setResult(Activity.RESULT_OK, i);
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns RESULT_OK with the current settings without writing them through
		// MediaSettingsLogicImpl. Other keys get the default handling.
		boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	Intent i = new Intent();
    		i.putExtra("MediaSetting", mSettings);
    		setResult(Activity.RESULT_OK, i);
    		finish();
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
		return ret;
	}
	
	
//播放试听	
	private void togglePreviewAll() {
		// The same button starts or stops; stopping resets the flag and label through
		// onPlayerStop.
		if (isPreviewAll) {
			mPlayer.stop();
		} else {
			startPreviewAll();
		}
	}
	
	private void startPreviewAll() {
		
		// Any playback, such as a volume preview, is stopped first so only one sound plays.
		if (mPlayer.isPlaying()) {
			mPlayer.stop();
		}
		// When isSilentRing is false, a toast is shown and the ring still plays, but isPreviewAll
		// stays false. The button label is not changed, and the stop callbacks leave it alone.
		if (!mSettings.isSilentRing()) {
			showToast(R.string.is_slientmode);
		} else {
			isPreviewAll = true;
		}
		try {
			mPlayer.play(mSettings);
		} catch (NoMediaEffectException e) {
			// Nothing could play, so the flag is cleared again and the no_ring_effect toast is
			// shown.
			isPreviewAll = false;
			showToast(R.string.no_ring_effect);
		}
	}
	
	/**
	 * One Toast is reused. Cancelling it before setting new text lets a new message replace one
	 * still on screen instead of queuing behind it.
	 */
	public void showToast(int resId) {
		if (mToast == null) {
			mToast = Toast.makeText(this, resId, Toast.LENGTH_SHORT);
		} else {
			mToast.cancel();
			mToast.setText(resId);
		}
		mToast.show();
	}
	
	public void showToast(String text) {
		if (mToast == null) {
			mToast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		} else {
			mToast.cancel();
			mToast.setText(text);
		}
		mToast.show();
	}

	@Override
	public void onDurationOverMaxMillis(long maxDurationMillis) {
		
		
		
	}

	@Override
	public void onPlayerStart(long durationMillis) {
		// The label switches to stop only for a full preview, not for a volume preview.
		if(isPreviewAll){
			((Button)findViewById(R.id.btn_preview)).setText(R.string.ring_setting_stop_preview);
		}
		
		
	}

	@Override
	public void onPlayerStop() {
		// Does the same as onPlayerStop(int).
		if(isPreviewAll){
			
			isPreviewAll = false;
			((Button)findViewById(R.id.btn_preview)).setText(R.string.ring_setting_preview);
		}
	}
}
