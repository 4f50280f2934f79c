/*
 * On any broadcast it receives, starts a background feed-dialog fetch if a network is available.
 * doFeedsAsync still applies its own time gate.
 */
package com.talbetra.propelling;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkStateChangedReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    if (NetworkUtils.isNetworkAvailable(context)) {
      // get zdfeeds
      HandleFeedsDialogLogicImpl.getInstance(context)
                                .doFeedsAsync(new HandleFeedsDialog(context));
    }
  }
}
