/*
 * Singleton that decides when to fetch a feed dialog item and stores any new one to file.
 * doFeedsAsync checks the simplified flag and that at least 14400000 ms (four hours) have passed
 * since the last recorded run, then calls doFeeds on a new thread. doFeeds also requires an
 * available network, delegates to FeedsDialogLogicImpl with the observer's SID and channel, and
 * records the current time.
 */
package com.talbetra.propelling;

import android.content.Context;

import com.ralrivex.works.talbetra.ContextUit;
import com.torvonix.android.ralrivex.global.ConfigManager;

public class HandleFeedsDialogLogicImpl implements IHandleFeedsDialogLogic {

  private static IHandleFeedsDialogLogic instance;
  private static Context                 mContext;

  private HandleFeedsDialogLogicImpl(Context context) {
    mContext = context;
  }

  public static synchronized IHandleFeedsDialogLogic getInstance(Context context) {
    if (instance == null) {
      instance = new HandleFeedsDialogLogicImpl(context);
    }

    return instance;
  }

  @Override
  public void doFeeds(final HandleFeedsDialogObserver observer) {

    if (observer != null && ContextUit.isSimplified()
        && NetworkUtils.isNetworkAvailable(mContext)) {
      IFeedsLogic.FeedsListener feedsListener = new IFeedsLogic.FeedsListener() {

        @Override
        public void onReceive(FeedsInfo feedsInfo) {
          FeedsInfo.saveToFile(mContext, feedsInfo);
        }
      };
      IFeedsLogic feedsLogic = FeedsDialogLogicImpl.getInstance(mContext);
      feedsLogic.doFeeds(observer.onCreateSID(), observer.onCreateChannel(), feedsListener);
      ConfigManager configManager = ConfigManager.getInstance(mContext);
      // The time is recorded after the fetch whether or not a new item arrived, which restarts the
      // four-hour wait in doFeedsAsync.
      configManager.setLastDoFeedsDialogTime(System.currentTimeMillis());
    }
  }

  @Override
  public void doFeedsAsync(final HandleFeedsDialogObserver observer) {
    if (observer != null && ContextUit.isSimplified() && System.currentTimeMillis()
        - ConfigManager.getInstance(mContext).getLastDoFeedsDialogTime() >= 14400000) {
      Thread runThread = (new Thread() {
        @Override
        public void run() {
          doFeeds(observer);
        }
      });
      runThread.start();
    }
  }

}
