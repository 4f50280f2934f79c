/*
 * Builds a four-button ring-duration selector inside a given parent and highlights the button that
 * matches the current duration. The durations 60000 ms, -1 and 0 map to the first three buttons,
 * and any other value maps to the fourth. The fourth button opens RingTimeCustomActivity for a
 * result instead of setting a value. onSelected turns a minute-and-second pair into milliseconds.
 * Every path goes through setCurrView, which moves the highlight and notifies the listener.
 */
package com.torvonix.android.ralrivex.ui.ringtone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvonix.wheelctrl.R;

public class RingButtonGroup implements View.OnClickListener {

	private static final int[] BTN_IDS = { R.id.ringdur_btn0, R.id.ringdur_btn1, R.id.ringdur_btn2, R.id.ringdur_btn3 };
	public static final int REQUEST_CODE = 1;

	private Context context;
	private ViewGroup mParent;
	private int mCurrIndex = 0;
	private Activity activity;

	private OnDurationChangedListener mListener; // 声明监听器

	public RingButtonGroup(Activity activity, ViewGroup parent, long duration) {
		mParent = parent;
		context = activity.getApplicationContext();
		this.activity = activity;

		// Inflating into parent attaches the buttons to it, so the later lookups search parent.
		LayoutInflater.from(context).inflate(R.layout.ring_button_group, parent);

		for (int i = 0; i < BTN_IDS.length; i++) {
			View v = parent.findViewById(BTN_IDS[i]);
			setNormalBg(i);
			v.setOnClickListener(this);
		}

		// No listener can be set yet at this point, so this first selection notifies nobody.
		setCurrView(duration);
	}

	private TextView findViewById(int id) {
		return (TextView) mParent.findViewById(id);
	}

	/**
	 * 设置监听器
	 * 
	 * @param listener
	 */
	public void setOnDurationChangedListener(OnDurationChangedListener listener) {
		mListener = listener;
	}

	/**
	 * 执行改变
	 * 
	 * @param duration
	 */
	private void setCurrView(long duration) {
		// The previous button is reset before the new one is highlighted. On the first call both
		// indexes may be 0.
		int lastIndex = mCurrIndex;
		if (duration == 60000L) { // 一分钟
			mCurrIndex = 0;
		} else if (duration == -1L) { // 循环播放
			mCurrIndex = 1;
		} else if (duration == 0L) { // 铃声文件长度
			mCurrIndex = 2;
		} else {
			// Any duration that is not a preset falls into the custom button.
			mCurrIndex = 3;
		}

		switchHighlight(lastIndex, mCurrIndex);
		notifyListener(duration);
	}

	private void switchHighlight(int lastIndex, int currIndex) {
		setNormalBg(lastIndex);
		setPressedBg(currIndex);
	}

	private void setPressedBg(int index) {
		TextView tv = findViewById(BTN_IDS[index]);
		tv.setTextColor(activity.getResources().getColor(R.color.color_coffee));
		tv.setBackgroundResource(R.drawable.ring_set_btn_pr);
	}

	private void setNormalBg(int index) {
		TextView tv = findViewById(BTN_IDS[index]);
		tv.setTextColor(Color.WHITE);
		tv.setBackgroundResource(R.drawable.ring_set_btn_nor);
	}

	/**
	 * 提示监听器事件已改变
	 */
	private void notifyListener(long duration) {
		if (mListener != null) {
			mListener.onChange(duration);
		}
	}

	public void onSelected(int m, int s) {
		// The minutes are cast to long before multiplying. For example, m=2, s=30 gives 150000 ms,
		// which selects the fourth button, and m=1, s=0 gives 60000, which selects the first.
		long duration = (long) m * 60 * 1000 + s * 1000L;
		setCurrView(duration);
	}

	/**
	 * 定义接口，供调用
	 */
	public static interface OnDurationChangedListener {
		public void onChange(long duration);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// -2 marks that there is nothing to apply. The fourth button leaves it, so the highlight
		// stays until onSelected is called.
		long duration = -2; // -2表示不需要更新
		switch (v.getId()) {
		case R.id.ringdur_btn0:
			duration = 60000L;
			break;
		case R.id.ringdur_btn1:
			duration = -1L;
			break;
		case R.id.ringdur_btn2:
			duration = 0L;
			break;
		case R.id.ringdur_btn3:
			Intent it = new Intent();
			it.setClass(context, RingTimeCustomActivity.class);
			// The result goes to the host activity's onActivityResult with REQUEST_CODE, not to
			// this class.
			activity.startActivityForResult(it, REQUEST_CODE);
			break;
		}

		if (duration != -2) {
			setCurrView(duration);
		}
	}
}
