/*
 * Full-screen ringing screen for one alarm. It reads the Clock passed under EXTRA_KEY_CLOCK, plays
 * its media settings and lifts the keyguard. It shows the current time, refreshed each minute by a
 * TIME_TICK receiver. Stop ends the clock through ClockLogicImpl, while snooze or Back asks it to
 * delay the clock. Stop, snooze, Back and onStop each stop playback and re-enable the keyguard.
 * The hour helpers turn 0–23 into 24-hour text, or into 12-hour text with an AM or PM label.
 */
package com.ralrivex.works.talbetra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zd.upload.DataManager;
import com.zd.upload.UploadSetting;
import com.torvonix.android.ralrivex.engine.InvalidLoopGapValueListException;
import com.torvonix.android.ralrivex.logic.impl.AlarmAlertWakeLock;
import com.torvonix.android.ralrivex.logic.impl.AlarmPlayLogicImpl;
import com.torvonix.android.ralrivex.logic.impl.ClockLogicImpl;
import com.torvonix.android.ralrivex.logic.impl.exception.ClockCannotDelayException;
import com.torvonix.android.ralrivex.logic.impl.exception.DelayCountOutMaxException;
import com.torvonix.android.ralrivex.model.Clock;
import com.torvonix.android.ralrivex.model.MediaSettings;

public class AlarmActivity extends BaseActivity

{
	public static final String EXTRA_KEY_CLOCK = "extra_key_clock";

	private ClockLogicImpl clockLogicImpl;

	private Clock clock;

	private Button ib_stop;

	private Button ib_later;

	private long alarmTime;

	AlarmPlayLogicImpl alarmPlayLogicImpl;

	private AlarmAlertWakeLock alarmAlertWakeLock;

	private TextView textView;

	private TextView timeH;

	private TextView timeM;

	/**
	 * Cleared after a snooze press, so Back does not ask for a second delay for the same ring.
	 */
	private boolean isBackLater = true;

	private TextView am_or_pm;

	final String ACTION = Intent.ACTION_TIME_TICK;

	private MyBroadcastReceiver myBroadcastReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState)

	{

		super.onCreate(savedInstanceState);

		setContentView(R.layout.alarm_layout);

		DataManager.getInstance().writeToFile(this, UploadSetting.CLOCK_USER); 

		// 停止响铃和延后响铃按钮
		ib_later = (Button) findViewById(R.id.ib_later);
		ib_stop = (Button) findViewById(R.id.ib_stop);

		timeH = (TextView) findViewById(R.id.time_h);
		timeM = (TextView) findViewById(R.id.time_m);

		am_or_pm = (TextView) findViewById(R.id.am_or_pm);
		// 获取到当前时间的小时数和分钟数
		Time time_n = new Time();
		time_n.setToNow();
		int m = time_n.minute;

		int h = time_n.hour;

		// changeNumHSetAmPm also writes am_or_pm, so that view must be looked up before this call.
		timeH.setText(changeNumHSetAmPm(h));

		timeM.setText(changeNum(m));

		clockLogicImpl = (ClockLogicImpl) ClockLogicImpl.getInstance(this);

		// Precondition: the starting intent must carry a Clock under EXTRA_KEY_CLOCK. Without it,
		// clock is null and getAlarmTime on the next line throws.
		clock = (Clock) getIntent().getSerializableExtra(EXTRA_KEY_CLOCK);

		alarmTime = clock.getAlarmTime();

		alarmPlayLogicImpl = (AlarmPlayLogicImpl) AlarmPlayLogicImpl
				.getInstance(getApplicationContext());

		alarmAlertWakeLock = new AlarmAlertWakeLock(this);

		alarmAlertWakeLock.disableKeyguard(this);

		// 注册时间Receiver
		IntentFilter intentFilter = new IntentFilter(ACTION);

		myBroadcastReceiver = new MyBroadcastReceiver();

		// TIME_TICK arrives once a minute and refreshes the hour and minute views, until onDestroy.
		getApplicationContext().registerReceiver(myBroadcastReceiver,
				intentFilter);

		// 铃声
		MediaSettings ms = clock.getMediaSettings();

		// 播放

		alarmPlayLogicImpl.play(ms);

		// 停止按钮
		ib_stop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)

			{

				alarmPlayLogicImpl.stop();

				// 结束闹铃
				clockLogicImpl.finishClock(clock);
				// 恢复键盘锁
				alarmAlertWakeLock.enableKeyguard();

				finish();

			}

		});

		// 延后响铃
		ib_later.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)

			{

				// 设置延后响铃
				// 默认5分钟
				try {
					// A failed delay is only logged, so playback still stops and the next-time
					// text is still shown.
					clockLogicImpl.delayByUser(clock);
				} catch (ClockCannotDelayException e) {
					e.printStackTrace();
				} catch (InvalidLoopGapValueListException e) {
					e.printStackTrace();
				} catch (DelayCountOutMaxException e) {
					e.printStackTrace();
				}
				alarmPlayLogicImpl.stop();
				alarmAlertWakeLock.enableKeyguard();

				// 获取下次闹铃时间 小时, 分钟
				Time time_next = new Time();
				time_next.setToNow();

				int h_n = time_next.hour;

				int m_n = time_next.minute;

				SharedPreferences sp = getSharedPreferences("idea",
						Context.MODE_PRIVATE);

				// The shown next time is now plus the stored delay minutes, default 5, not a value
				// read back from the clock. For example, 23:57 plus 5 gives 62 minutes, which
				// wraps to 00:02.
				m_n += sp.getInt("delayTimeInt", 5);

				if (m_n > 59) {

					m_n = m_n - 60;

					h_n += 1;

					if (h_n >= 24)

						h_n = h_n - 24;

				}

				// 下次闹铃时间

				textView = (TextView) findViewById(R.id.next_time);

				textView.setText(getResources().getString(R.string.next_ring)
						+ changeNumH(h_n) + ":" + changeNum(m_n));

				// 按钮设置（不可用状态）

				ib_later.setClickable(false);

				// Snooze can be pressed once per screen. Together with isBackLater, this keeps
				// Back from calling delayByUser again.
				ib_later.setBackgroundResource(R.drawable.later_disable);

				isBackLater = false;

			}

		});

	}

	@Override
	public void onBackPressed()

	{
		alarmPlayLogicImpl.stop();
		// Back counts as a snooze unless snooze was already pressed.
		if(isBackLater)
			try {
				clockLogicImpl.delayByUser(clock);
			} catch (ClockCannotDelayException e) {
				e.printStackTrace();
			} catch (InvalidLoopGapValueListException e) {
				e.printStackTrace();
			} catch (DelayCountOutMaxException e) {
				e.printStackTrace();
			}
		alarmAlertWakeLock.enableKeyguard();

		super.onBackPressed();
	}

	@Override
	protected void onStop()

	{

		super.onStop();

		// Leaving the screen for any reason silences the alarm and closes the activity, so it does
		// not stay open in the background. No delay is requested here.
		alarmPlayLogicImpl.stop();

		alarmAlertWakeLock.enableKeyguard();

		finish();

	}

	@Override
	protected void onDestroy()

	{

		super.onDestroy();

		// Unregistered on the application context, the same context onCreate registered it on.
		getApplicationContext().unregisterReceiver(myBroadcastReceiver);
	}

	/**
	 * Pads values below 10 with a leading zero: 7 gives 07, and 42 stays 42.
	 */
	public static String changeNum(int h)

	{

		String text = h + "";

		if (h < 10) {

			text = "0" + h;

		}

		return text;

	}

	/**
	 * In 12-hour mode it returns the hour with the AM or PM string in front. 0 becomes AM 12, 12
	 * becomes PM 12 (12 is mapped to 24, then 12 is taken off), and 15 becomes PM 03. In 24-hour
	 * mode the hour is only padded.
	 */
	public String changeNumH(int h)

	{

		String text = changeNum(h);

		if (DateFormat.is24HourFormat(this))

		{

			return text;

		} else

		{

			if (h >= 0 && h < 12)

			{

				if (h == 0)

					h = 12;

				text = this.getResources().getString(R.string.am)
						+ changeNum(h);

			} else

			{

				if (h == 12)

					h = 24;

				text = this.getResources().getString(R.string.pm)
						+ changeNum(h - 12);

			}

		}

		return text;

	}

	/**
	 * Same hour mapping as changeNumH, but it writes the AM or PM string into am_or_pm instead of
	 * putting it in front. In 24-hour mode the label is left as it was.
	 */
	public String changeNumHSetAmPm(int h)

	{

		String text = changeNum(h);

		if (DateFormat.is24HourFormat(this))

		{

			return text;

		} else

		{

			if (h >= 0 && h < 12)

			{

				am_or_pm.setText(this.getResources().getString(R.string.am));

				if (h == 0)

					h = 12;

				text = changeNum(h);

			} else

			{

				am_or_pm.setText(this.getResources().getString(R.string.pm));

				if (h == 12)

					h = 24;

				text = changeNum(h - 12);

			}

		}

		return text;

	}

	/**
	 * As an inner class, it writes this activity's timeH and timeM views directly.
	 */
	public class MyBroadcastReceiver extends BroadcastReceiver

	{

		@Override
		public void onReceive(Context context, Intent intent)

		{

			Time time = new Time();

			time.setToNow();

			int h = time.hour;

			int m = time.minute;

			timeH.setText(changeNumHSetAmPm(h));

			timeM.setText(changeNum(m));

		}

	}

}
