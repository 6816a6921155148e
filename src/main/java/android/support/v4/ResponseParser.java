/*
 * Wraps a JSON reply made of errno, errmsg and data. parse fills an SGResult and keeps the data
 * object. The getters read from data, returning an empty string, false or 0 when data or the key
 * is absent. Call parse before any getter.
 */
package android.support.v4;

import com.pelritec.game.model.SGResult;

import org.json.JSONObject;

/** 接收响应Json解析 */
public final class ResponseParser {

  SGResult result = new SGResult();

  private JSONObject data = null;

  /**
   * Json数据转对象
   *
   * @param str 数据
   */
  public final ResponseParser parse(String str) {
    JSONObject obj = JsonHelper.toJsonObject(str);
    if (obj == null) {
      // Unparseable input sets code -990001, and data stays null.
      result.setCodeMsg(-990001);
    } else {
      int code = JsonHelper.optInt(obj, "errno");
      String msg = JsonHelper.optString(obj, "errmsg", "");
      result.setCodeMsg(code, msg);
      data = JsonHelper.optJsonObject(obj, "data");
    }
    return this;
  }

  /** 解析后Json是否成功 */
  public final boolean isSuccess() {
    // Only code 1000 counts as success.
    return result.getCode() == 1000;
  }

  /**
   * 获取数据属性
   *
   * @param key Key
   * @return String值
   */
  public final String getString(String key) {
    String ret = "";
    if (data != null) {
      String val = JsonHelper.optString(data, key, null);
      if (val != null) {
        ret = val;
      }
    }
    return ret;
  }

  /** 是否含有数据属性 */
  public final boolean hasKey(String key) {
    if (data == null) {
      return false;
    }
    return JsonHelper.containsKey(data, key);
  }

  /** 获取int数据属性 */
  public final int getInt(String key) {
    if (data == null) {
      return 0;
    }
    return JsonHelper.optInt(data, key);
  }
}
