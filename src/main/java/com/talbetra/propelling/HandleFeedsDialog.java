/*
 * Supplies the feed request parameters: a fixed SID string, and a channel read from the app's
 * string resources through the stored context.
 */
package com.talbetra.propelling;

import android.content.Context;

import com.torvonix.wheelctrl.R;

public class HandleFeedsDialog implements IHandleFeedsDialogLogic.HandleFeedsDialogObserver {

  private Context context;

  public HandleFeedsDialog(Context c) {
    context = c;
  }

  @Override
  public String onCreateSID() {
    return "3007";
  }

  @Override
  public String onCreateChannel() {
    return context.getString(R.string.channel);
  }

}
