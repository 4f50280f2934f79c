/*
 * Like IHandleFeedsDialogLogic, except that its observer also builds the notification view, the
 * click intent and the icon for a received FeedsInfo.
 */
package com.talbetra.propelling;

import android.content.Intent;
import android.widget.RemoteViews;

public interface IHandleFeedsLogic {

  void doFeeds(HandleFeedsObserver handleFeedsObserver);

  void doFeedsAsync(HandleFeedsObserver handleFeedsObserver);

  interface HandleFeedsObserver {

    String onCreateSID();

    String onCreateChannel();

    RemoteViews onCreateNotifyView(FeedsInfo feedsInfo);

    Intent onCreateActionIntent(FeedsInfo feedsInfo);

    int onCreateNotifyIcon();
  }

}
