/*
 * Refreshes both home-screen widget types and reschedules itself. Each start sends fresh
 * RemoteViews from WidgetProvider to every WidgetProvider and WidgetProvider2x2 instance. It then
 * sets a wake-up alarm that starts the service again after unit milliseconds. A screen receiver
 * restarts the cycle when the screen turns on and cancels the pending alarm when it turns off.
 * When no widget of either kind exists, the alarm just set is cancelled and the loop stops.
 */
package com.ralrivex.works.talbetra;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.widget.RemoteViews;

public class ChangeWidgetImgService extends Service {
    /**
     * Static, so all instances share it; onCreate sets it to 150 ms.
     */
    public static long unit; // 时间间隔
    AlarmManager alarm;
    PendingIntent pintent;
	public IBinder onBind(Intent intent) {
		return null;
	}
	/**
	 *  屏幕开关广播接收器
	 */
	private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				//如果屏幕开启就执行update
				Intent inte = new Intent(context, ChangeWidgetImgService.class);
				startService(inte);
				System.out.println("SCreen ON ");
			}
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				//屏幕关闭就停止定时更新
				alarm.cancel(pintent);
				System.out.println("SCREEN_OFF ");
			}

		}
	};
	public void onCreate() {
		this.registerReceiver(screenReceiver, new IntentFilter(
				Intent.ACTION_SCREEN_ON));
		this.registerReceiver(screenReceiver, new IntentFilter(
				Intent.ACTION_SCREEN_OFF));
		this.setUnit(150);
		
	}
	public void onDestroy() {
		unregisterReceiver(screenReceiver);
		super.onDestroy();
	}
	//设置图片改变时间ms
	public static void setUnit(long u){
		unit = u;
	}
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	    AppWidgetManager manager = AppWidgetManager.getInstance(this);
	    RemoteViews updateViews = WidgetProvider.getTimeView(this);
	    ComponentName componentName = new ComponentName(this, WidgetProvider.class);
	    int[] appids = manager.getAppWidgetIds(componentName);
	    manager.updateAppWidget(appids, updateViews);
	    RemoteViews updateViews2x2 = WidgetProvider.getTimeView2x2(this);
	    ComponentName componentName2x2= new ComponentName(this, WidgetProvider2x2.class);
	    int[] appids2x2 = manager.getAppWidgetIds(componentName2x2);
	    manager.updateAppWidget(appids2x2, updateViews2x2);	    
	    long now = System.currentTimeMillis();
        // Wrapping the incoming intent with request code 0 makes the alarm start this same service
        // again. Each start's alarm replaces the one set before.
        pintent=PendingIntent.getService(this, 0,intent, 0);
        alarm =(AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarm.set(AlarmManager.RTC_WAKEUP,now+unit,pintent);
        System.out.println("start...........");
        //如果不存在任何窗体小部件，就关闭定时服务，节省电量
        if (appids.length == 0 && appids2x2.length == 0) {
        	alarm.cancel(pintent);
        	System.out.println("stop!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        }
    }
}
