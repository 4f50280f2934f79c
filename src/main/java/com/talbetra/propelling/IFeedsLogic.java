/*
 * Contract for fetching a feed item by app SID and channel and delivering it through
 * FeedsListener, with constants for the item's type field.
 */
package com.talbetra.propelling;

public interface IFeedsLogic {
  // 标准API
  public static final int FEEDS_TYPE_STANDARD     = 0x0;
  // 热区点击URL
  public static final int FEEDS_TYPE_HOT_AREA_URL = 0x1;
  // 按钮点击URL
  public static final int FEEDS_TYPE_EXTERNAL_URL = 0x2;

  void doFeeds(String appSid, String channel, FeedsListener feedsListener);

  interface FeedsListener {
    void onReceive(FeedsInfo feedsInfo);
  }
}
