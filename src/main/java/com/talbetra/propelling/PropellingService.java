/*
 * Background service that, on creation, schedules ClockLogicImpl and starts a Timer that runs
 * doFeedsDialog one minute later and then every four hours.
 */
package com.talbetra.propelling;

import com.torvonix.android.ralrivex.logic.impl.ClockLogicImpl;
import com.torvonix.android.ralrivex.service.RalriVexBasicService;

import java.util.Timer;
import java.util.TimerTask;

public class PropellingService extends RalriVexBasicService {

  private static final long TIMERTASK_FEQUENCE = 1000 * 60 * 60 * 4;
  private int               i                  = 0;

  @Override
  public void onCreate() {

    super.onCreate();

    // 启动闹钟
    ClockLogicImpl.getInstance(getApplicationContext()).schedule();

    // 启动定时器
    startupTimerTask();
  }

  private void startupTimerTask() {
    TimerTask task = new TimerTask() {
      @Override
      public void run() {
        doFeedsDialog();
      }
    };

    // true makes the timer thread a daemon, so it does not keep the process alive. The task runs
    // on that thread, not on the main thread.
    Timer timer = new Timer(true);
    // 首次延迟一分钟，之后每隔TIMERTASK_FEQUENCE执行一次
    timer.schedule(task, 1000 * 60, TIMERTASK_FEQUENCE);

  }

  protected void doFeedsDialog() {
    HandleFeedsDialogLogicImpl.getInstance(getApplicationContext())
                              .doFeeds(new HandleFeedsDialog(getApplicationContext()));
  }
}
