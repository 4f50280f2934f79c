/*
 * Contract for running a feed-dialog fetch now or in the background, with an observer that
 * supplies the SID and channel.
 */
package com.talbetra.propelling;

public interface IHandleFeedsDialogLogic {

  void doFeeds(HandleFeedsDialogObserver handleFeedsDialogObserver);

  void doFeedsAsync(HandleFeedsDialogObserver handleFeedsDialogObserver);

  interface HandleFeedsDialogObserver {

    String onCreateSID();

    String onCreateChannel();
  }

}
