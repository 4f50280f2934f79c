/*
 * Wraps an AlertDialog that offers retry, cancel and a network-settings button, and forwards the
 * user's choice to an OnClickListener. The dialog is built once in the constructor. show posts an
 * empty message to a handler, so the dialog appears on that handler's looper thread. dismiss acts
 * at once on the calling thread.
 */
package com.talbetra.propelling;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.torvonix.wheelctrl.R;

public class CheckNetWorkDlg {

  public interface OnClickListener {

    void onRetry();

    void onCanceled();
  }

  private Dialog mDlg;

  /**
   * Created with no looper argument, so it binds to the looper of the thread that constructs this
   * object. handleMessage ignores the message content.
   */
  private Handler mHandler = new Handler() {

    @Override
    public void handleMessage(Message msg) {
      mDlg.show();
    }
  };

  public CheckNetWorkDlg(final Context context, final OnClickListener clickListener) {

    android.content.DialogInterface.OnClickListener listener = new android.content.DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // One listener serves all three buttons, and which tells them apart. A null clickListener
        // makes retry and cancel do nothing.
        switch (which) {
          case DialogInterface.BUTTON_POSITIVE:
            if (clickListener != null)
              clickListener.onRetry();
            break;
          case DialogInterface.BUTTON_NEGATIVE:
            if (clickListener != null)
              clickListener.onCanceled();
            break;
          case DialogInterface.BUTTON_NEUTRAL:
            ActivityUtils.startNetworkSettingActivity(context);
            break;
        }

      }
    };

    // Builder
    AlertDialog.Builder builder = new AlertDialog.Builder(context)
                                                 .setTitle(R.string.dialog_title_text)
                                                 .setMessage(R.string.update_network_not_available)
                                                 .setNeutralButton(R.string.update_set_network, listener)
                                                 .setNegativeButton(R.string.btn_cancel, listener)
                                                 .setPositiveButton(R.string.btn_retry, listener);
    // listener
    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

      // Back or a touch outside cancels the dialog without a button press, so this reports it as
      // onCanceled too.
      @Override
      public void onCancel(DialogInterface dialog) {
        if (clickListener != null)
          clickListener.onCanceled();
      }

    });
    // build
    mDlg = builder.create();
  }

  public void show() {
    mHandler.sendEmptyMessage(0);
  }

  public void dismiss() {
    mDlg.dismiss();
  }
}
