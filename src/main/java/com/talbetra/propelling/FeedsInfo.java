/*
 * Holds one feed item (id, title, body, type, url, two button labels and limit_time) and converts
 * it to and from JSON. getFeedsInfo builds the request URL from a base URL plus the app SID, sends
 * device and locale fields through HttpUtils.getJSON and parses the reply. saveToFile and
 * getFeedsDialogInfoFromFile keep one item as JSON text in feedsdialog.txt under the app's files
 * directory. Parse failures are swallowed and come back as null.
 */
package com.talbetra.propelling;

import android.content.Context;

import com.zd.upload.DataManager;
import com.ralrivex.works.talbetra.ContextUit;
import com.torvonix.android.ralrivex.util.Env;

import java.io.File;
import java.io.Serializable;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class FeedsInfo implements Serializable {

  private static final long serialVersionUID              = 7849247880019600833L;

  public static final String FEEDS_DIALOG_FILE_NAME       = "feedsdialog.txt";
  public static final String FEEDS_DIALOG_PATH            = ".ralrivex/cache";

  private static final String JSON_ID_KEY                 = "id";
  private static final String JSON_TITLE_KEY              = "title";
  private static final String JSON_BODY_KEY               = "body";
  private static final String JSON_TYPE_KEY               = "type";
  private static final String JSON_URL_KEY                = "url";
  private static final String JSON_BTN_FIRST              = "left";
  private static final String JSON_BTN_SECOND             = "right";
  private static final String JSON_LIMIT_TIME             = "limit_time";

  private long                id;
  private String              title;
  private String              body;
  private int                 type;
  private String              url;
  private String              left;
  private String              right;
  private long                limit_time;

  public FeedsInfo() {

  }

  public FeedsInfo(long id, String title, String body, int type, String url, String left,
                   String right, long limit_time) {
    this.id = id;
    this.title = title;
    this.body = body;
    this.type = type;
    this.url = url;
    this.left = left;
    this.right = right;
    this.limit_time = limit_time;
  }

  public String getBody() {
    return body;
  }

  public String getTitle() {
    return title;
  }

  public void setBody(String body) {
    this.body = body;
  }

  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public String getLeft() {
    return left;
  }

  public void setLeft(String left) {
    this.left = left;
  }

  public String getRight() {
    return right;
  }

  public void setRight(String right) {
    this.right = right;
  }

  public void setLimit_time(long limit_time) {
    this.limit_time = limit_time;
  }

  public long getLimit_time() {
    return limit_time;
  }

  /**
   * Fills this object in place from json and returns this, or returns null when json is null,
   * leaving the object unchanged. Each key is optional: a missing or JSON-null key keeps its
   * default, which is 0 for id and limit_time, -1 for type and null for the strings. A present key
   * of the wrong kind, such as "id":"abc", makes getLong throw JSONException.
   */
  public FeedsInfo fromJSONObject(JSONObject json) throws JSONException {
    FeedsInfo info = null;
    if (json != null) {
      long id = 0L;
      if (!json.isNull(JSON_ID_KEY)) {
        id = json.getLong(JSON_ID_KEY);
      }
      String title = null;
      if (!json.isNull(JSON_TITLE_KEY)) {
        title = json.getString(JSON_TITLE_KEY);
      }
      String body = null;
      if (!json.isNull(JSON_BODY_KEY)) {
        body = json.getString(JSON_BODY_KEY);
      }
      // -1 marks an absent type, distinct from FEEDS_TYPE_STANDARD, which is 0.
      int type = -1;
      if (!json.isNull(JSON_TYPE_KEY)) {
        type = json.getInt(JSON_TYPE_KEY);
      }
      String url = null;
      if (!json.isNull(JSON_URL_KEY)) {
        url = json.getString(JSON_URL_KEY);
      }
      String left = null;
      if (!json.isNull(JSON_BTN_FIRST)) {
        left = json.getString(JSON_BTN_FIRST);
      }
      String right = null;
      if (!json.isNull(JSON_BTN_SECOND)) {
        right = json.getString(JSON_BTN_SECOND);
      }
      long limit_time = 0L;
      if (!json.isNull(JSON_LIMIT_TIME)) {
        limit_time = json.getLong(JSON_LIMIT_TIME);
      }
      // Fields are set only after every key has parsed, so a JSONException partway through leaves
      // the object as it was.
      setId(id);
      setTitle(title);
      setBody(body);
      setType(type);
      setUrl(url);
      setLeft(left);
      setRight(right);
      setLimit_time(limit_time);
      info = this;
    }
    return info;
  }

  /**
   * Throws JSONException when the text is not a JSON object.
   */
  public FeedsInfo fromJSONObjectString(String jsonString) throws JSONException {
    return fromJSONObject(new JSONObject(jsonString));
  }

  /**
   * Numeric fields are always written. String fields are written only when non-null, and
   * fromJSONObject reads them back as null, so a round trip keeps every value. Returns null if
   * JSONStringer throws.
   */
  public String toJson() {
    String json = null;
    try {
      JSONStringer js = new JSONStringer().object();
      js.key(JSON_ID_KEY).value(id);
      js.key(JSON_TYPE_KEY).value(type);
      js.key(JSON_LIMIT_TIME).value(limit_time);
      if (title != null) {
        js.key(JSON_TITLE_KEY).value(title);
      }
      if (body != null) {
        js.key(JSON_BODY_KEY).value(body);
      }
      if (url != null) {
        js.key(JSON_URL_KEY).value(url);
      }
      if (left != null) {
        js.key(JSON_BTN_FIRST).value(left);
      }
      if (right != null) {
        js.key(JSON_BTN_SECOND).value(right);
      }

      js.endObject();

      json = js.toString();
    } catch (JSONException e) {
    }
    return json;
  }

  /**
   * 根据用户传入的pm ver sys请求服务器某个易变大广告的数据,channel是用于web端统计的用查询串
   * 
   * @param context
   * @param baseUrl
   * @param appSid
   * @param channel
   * @return
   */
  public synchronized static FeedsInfo getFeedsInfo(Context context, String baseUrl, String appSid,
                                                    String channel) {
    // Being static synchronized, concurrent fetches lock on the FeedsInfo class and run one at a
    // time.
    FeedsInfo feedsInfo = null;

    DataManager dataManager = new DataManager();
    String url = baseUrl + appSid;
    // Query pairs for HttpUtils.getJSON. pm and language are URL-encoded here, while uuid, ver,
    // channel and sys are passed as they are.
    String[][] datas = new String[][] { { "uuid", dataManager.getUUID(context) },
                                       { "pm", URLEncoder.encode(Env.getModels()) },
                                       { "ver", Env.getVersion(context) },
                                       { "channel", channel },
                                       { "language", URLEncoder.encode(ContextUit.getInstance()
                                                                                 .getLocale()) },
                                       { "sys", Integer.toString(Env.getSDKLevel()) } };

    JSONObject json = HttpUtils.getJSON(url, datas);
    // An empty object yields null, just as a null reply does, rather than a FeedsInfo with default
    // fields.
    if (json != null && json.length() != 0)
      try {
        feedsInfo = new FeedsInfo().fromJSONObject(json);
      } catch (JSONException e) {
      }
    return feedsInfo;
  }

  /**
   * Stores the JSON from toJson in feedsdialog.txt under getFilesDir. getFeedsDialogInfoFromFile
   * rebuilds the same path, so the two must stay in step.
   */
  public static void saveToFile(Context context, FeedsInfo feedsInfo) {
    String path = context.getFilesDir().getAbsolutePath();
    String feedsDialogPath = path + File.separatorChar + FEEDS_DIALOG_FILE_NAME;
    FileUtils.writeString(feedsDialogPath, feedsInfo.toJson(), false);
  }

  /**
   * Returns null when the file is missing, when readString gives null, or when the text does not
   * parse.
   */
  public static FeedsInfo getFeedsDialogInfoFromFile(Context context) {
    String path = context.getFilesDir().getAbsolutePath();
    String feedsDialogPath = path + File.separatorChar + FEEDS_DIALOG_FILE_NAME;
    FeedsInfo feedsDialog = null;

    if (FileUtils.isExist(feedsDialogPath)) {
      String jsonString = FileUtils.readString(feedsDialogPath);
      if (jsonString != null) {
        try {
          feedsDialog = new FeedsInfo().fromJSONObjectString(jsonString);
        } catch (JSONException e) {
        }
      }
    }
    return feedsDialog;
  }

}
