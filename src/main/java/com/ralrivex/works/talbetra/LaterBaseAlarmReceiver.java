/*
 * Reacts to alarm callbacks from BaseAlarmReceiver. When clocks fire it opens AlarmActivity for
 * the first clock, and when a strike plays it logs TELL_TIME_USER through DataManager.
 */
package com.ralrivex.works.talbetra;

import android.content.Context;
import android.content.Intent;

import com.zd.upload.DataManager;
import com.zd.upload.UploadSetting;
import com.torvonix.android.ralrivex.model.Clock;
import com.torvonix.android.ralrivex.receiver.BaseAlarmReceiver;

import java.util.List;

public class LaterBaseAlarmReceiver extends BaseAlarmReceiver { 
	@Override
	protected void onClockAarmed(Context context, long currAlarmTime, List<Clock> clocks) {
		super.onClockAarmed(context, currAlarmTime, clocks);
		Intent intent = new Intent(); 
		// Only clocks.get(0) is passed on, so the list must be non-empty. FLAG_ACTIVITY_NEW_TASK
		// is needed because a receiver context is not an activity.
		intent.putExtra(AlarmActivity.EXTRA_KEY_CLOCK, clocks.get(0));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
		intent.setClass(context, AlarmActivity.class); 
		context.startActivity(intent);
	}
	
	@Override
	protected void onStrikePlay(Context context) {
		DataManager.getInstance().writeToFile(context, UploadSetting.TELL_TIME_USER);
	}
}
