/*
 * Singleton holding the app Context, plus label, scale and offset with the defaults empty, 1.0 and
 * 0.0, and an empty int map.
 */
package android.support.v4;

import android.content.Context;

import java.util.HashMap;

public final class SdkConfig {
  /**
   * Public and set elsewhere. PidRecordCallback reads it for the cache dir.
   */
  public Context context;

  private String label;

  private double scale;

  private double offset;

  private SdkConfig() {
    this.label = "";
    this.scale = 1.0d;
    this.offset = 0.0d;
    this.intValues =
        new HashMap<String, Integer>();
  }

  static final class SingletonHolder {
    private static final SdkConfig instance = new SdkConfig();
  }

  private static SdkConfig instance = null;

  /** 获取单例 */
  public static SdkConfig getInstance() {
    return SingletonHolder.instance;
  }

  private HashMap<String, Integer> intValues;
}
