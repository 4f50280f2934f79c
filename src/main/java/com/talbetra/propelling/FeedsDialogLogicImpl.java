/*
 * Lazily created singleton that fetches a feed item for an app SID and hands it to a listener only
 * when it is new. doFeeds first compares the server's modified time for the URL with the one
 * stored in ConfigManager, then compares the item id with the last stored id. Only when both have
 * grown are the two stored values updated and onReceive called.
 */
package com.talbetra.propelling;

import android.content.Context;

import com.torvonix.android.ralrivex.global.ConfigManager;

public class FeedsDialogLogicImpl implements IFeedsLogic {

  private static final String   FEEDS_DIALOG_URL = "http://feeds.example/1/pop/";

  private static IFeedsLogic    instance;
  private static Context        mContext;

  private FeedsDialogLogicImpl(Context context){
    mContext = context;
  }

  /**
   * The first call's context is kept, and later calls ignore their argument.
   */
  public static synchronized IFeedsLogic getInstance(Context context) {
    if (instance == null) {
      instance = new FeedsDialogLogicImpl(context);
    }

    return instance;
  }

  @Override
  public void doFeeds(String appSid, String channel, FeedsListener feedsListener) {
    if (feedsListener != null) {
      ConfigManager configManager = ConfigManager.getInstance(mContext);
      long modifiedTime = HttpUtils.getHeaderFieldsModifiedTime(FEEDS_DIALOG_URL + appSid);
      if(modifiedTime > configManager.getFeedsDialogModifiedTime()){
        FeedsInfo feedsInfo = FeedsInfo.getFeedsInfo(mContext, FEEDS_DIALOG_URL, appSid, channel);
        if (feedsInfo != null) {
          long id = feedsInfo.getId();
          if(id > configManager.getLastFeedsDialogId()){
            configManager.setFeedsDialogModifiedTime(modifiedTime);
            configManager.setLastFeedsDialogId(id);
            feedsListener.onReceive(feedsInfo);
          }
        }
      }
    }
  }

}
