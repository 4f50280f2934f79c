/*
 * Posts a single notification that opens notificationIntent as an activity when tapped and clears
 * itself afterwards.
 */
package com.talbetra.propelling;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

public class NotifyBarUtils {
  /**
   * Request code 0 is used for every PendingIntent here, so intents that compare equal share one
   * PendingIntent, subject to the flags passed.
   */
  public static void showOnetime(Context context,
                                 String title, int iconId,
                                 RemoteViews contentView,
                                 Intent notificationIntent,
                                 int id) {
    // 实例化Intent,并指定要传递的时间
    PendingIntent contentIntent = PendingIntent.getActivity(context,
                                                            0,
                                                            notificationIntent,
                                                            403701760);

    // 实例化Notification
    Notification notification = new Notification();
    // 为Notification的icon和tickertext进行赋值
    notification.icon = iconId;
    // The title serves as the ticker text and, through setLatestEventInfo, as the content title.
    // The content text is null.
    notification.tickerText = title;
    notification.flags = Notification.FLAG_AUTO_CANCEL;

    // 通知事件标题，内容，和上面定义的PendingIntent
    notification.setLatestEventInfo(context,
                                    notification.tickerText,
                                    null,
                                    contentIntent);
    // 布局
    notification.contentView = contentView;
    // 点击通知要启动的意图
    notification.contentIntent = contentIntent;

    // 实例化NotificationManager,并用它的notify(int, Notification)来激活notification
    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    // Reusing an id replaces the earlier notification with that id instead of adding another.
    notificationManager.notify(id, notification);
  }
}
