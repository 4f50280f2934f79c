/*
 * Dialog that shows a FeedsInfo's title and body, with two buttons labelled from its left and
 * right fields. The left button checks connectivity. Offline, it shows CheckNetWorkDlg, whose
 * retry runs the check again. Online, it stamps limit_time, saves the item with
 * FeedsInfo.saveToFile, asks DownloadService to download the item's URL and closes. The right
 * button closes the dialog. A DownloadBroadcast receiver is registered for the "talbetraBroadcast"
 * action in onCreate and unregistered when the dialog closes.
 */
package com.talbetra.propelling;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralrivex.works.talbetra.DownloadBroadcast;
import com.ralrivex.works.talbetra.DownloadService;
import com.torvonix.wheelctrl.R;
import com.zd.upload.UploadSetting;

public class RecommendDlg extends Dialog implements View.OnClickListener {

  private Context          mContext;
  private FeedsInfo        feedsInfo;
  private DownloadBroadcast downloadBroadcast;
  private CheckNetWorkDlg   mCheckNetWorkDlg;

  public RecommendDlg(Context context, FeedsInfo feedsInfo) {
    super(context, R.style.recommend_theme);

    this.feedsInfo = feedsInfo;
    this.mContext = context;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    // Registered before the content view exists. Every path that closes this dialog must
    // unregister it through destroyBroatcast, or the receiver stays registered on mContext.
    IntentFilter filter = new IntentFilter();
    filter.addAction("talbetraBroadcast");
    downloadBroadcast = new DownloadBroadcast();
    mContext.registerReceiver(downloadBroadcast, filter);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.recommend_dialog_layout);
    InitView();
  }

  private void InitView() {
    ((TextView) findViewById(R.id.recommend_title_id)).setText(feedsInfo.getTitle());
    ((TextView) findViewById(R.id.recommend_detail_id)).setText(feedsInfo.getBody());

    Button left = ((Button) findViewById(R.id.recommend_btn_left));
    Button right = ((Button) findViewById(R.id.recommend_btn_right));
    left.setText(feedsInfo.getLeft());
    right.setText(feedsInfo.getRight());
    left.setOnClickListener(this);
    right.setOnClickListener(this);
  }

  @Override
  public void show() {

    super.show();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.recommend_btn_left: // 下载
        checkNetwork();
        break;
      case R.id.recommend_btn_right:// 忽略
        doIgnore();
        destroyBroatcast();
        dismiss();
        break;
    }
  }

  private void destroyBroatcast() {
    IntentFilter filter = new IntentFilter();
    filter.addAction("broadcast");
    mContext.unregisterReceiver(downloadBroadcast);

  }

  /** Back and a touch outside the dialog close it through here; the buttons dismiss it themselves. */
  @Override
  public void cancel() {
    destroyBroatcast();
    super.cancel();
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    // Back also reaches cancel through the default Dialog handling, which unregisters the
    // receiver.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      doIgnore();
    }
    return super.onKeyUp(keyCode, event);
  }

  private void doIgnore() {
  }

  private void checkNetwork() {
    if (!NetworkUtils.isNetworkAvailable(mContext)) {
      showCheckNetWorkDlg();
    } else {
      // limit_time is set in seconds, so 1234567 ms gives 1234.
      feedsInfo.setLimit_time(System.currentTimeMillis() / 1000);
      FeedsInfo.saveToFile(mContext, feedsInfo);

      // The extras tell DownloadService what to fetch: the item's url, a "TalbeTra" directory
      // name, a file name taken from the url, and the add-download type.
      Intent downloadService = new Intent(mContext, DownloadService.class);
      downloadService.putExtra("url", feedsInfo.getUrl());
      downloadService.putExtra("downloadDir", "TalbeTra");
      downloadService.putExtra("apkName", FileUtils.getFileNameWithExt(feedsInfo.getUrl()));
      downloadService.putExtra("type", UploadSetting.SERVICE_ADD_DOWNLOAD_URL);
      mContext.startService(downloadService);

      destroyBroatcast();
      dismiss();
    }
  }

  private void showCheckNetWorkDlg() {
    // The network dialog is created once and reused. onCanceled dismisses it while this dialog
    // stays open.
    if (mCheckNetWorkDlg == null) {
      mCheckNetWorkDlg = new CheckNetWorkDlg(mContext,
                                             new com.talbetra.propelling.CheckNetWorkDlg.OnClickListener() {

                                               @Override
                                               public void onRetry() {
                                                 // Retry reruns the whole check, so if the network is
                                                 // still missing the same dialog shows again.
                                                 checkNetwork();

                                               }

                                               @Override
                                               public void onCanceled() {
                                                 mCheckNetWorkDlg.dismiss();
                                               }
                                             });
    }
    mCheckNetWorkDlg.show();
  }

}
