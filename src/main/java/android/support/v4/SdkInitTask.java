package android.support.v4;

import android.content.Context;

import java.util.LinkedHashMap;

/**
 * Builds a "logActive" event and stores it locally through RecordStore with a timestamp; nothing
 * is sent from here. Device fields use the reporter's context, while the root checks use the one
 * passed in.
 */
public final class SdkInitTask implements Runnable {
  final SdkConfig sdkConfig;
  final Context context;

  public SdkInitTask(SdkConfig sdkConfig, Context ctx) {
    this.sdkConfig = sdkConfig;
    this.context = ctx;
  }

  @Override
  public final void run() {
    StatReporter inst = StatReporter.InstanceHolder.getInstance();
    Context ctx = this.context;
    LinkedHashMap<String, Object> data =
        new LinkedHashMap<String, Object>();
    data.put("func", "logActive");
    StatReporter.addCommonParams(inst.context, data);
    Context endId = inst.context;
    data.put("androidId", DeviceInfo.getAndroidId(endId));
    data.put("deviceBrand", DeviceInfo.getDeviceBrand());
    data.put("operator", DeviceInfo.getOperator(endId));
    data.put("operatorName", DeviceInfo.getOperatorName(endId));
    data.put("network", DeviceInfo.getNetwork(endId));
    data.put("deviceScreen", DeviceInfo.getDeviceScreen(endId));
    data.put("timezone", DeviceInfo.getTimezone());
    data.put("battery", DeviceInfo.getBattery(endId));
    String str6 = "false";
    String OS = "null";
    boolean str7 = DeviceInfo.isDeviceRooted(ctx);
    boolean str9 = DeviceInfo.hasX86Cpu();
    Boolean isSensor = DeviceInfo.lacksLightSensor(ctx);
    // Checks run in a fixed priority order: devices, then CPU, then Sensor. The first hit sets
    // OSBasis. With no hit OSType stays "false" and OSBasis is the string "null".
    if (str7) {
      str6 = "true";
      OS = "devices";
    } else {
      if (str9) {
        str6 = "true";
        OS = "CPU";
      } else {
        if (isSensor) {
          str6 = "true";
          OS = "Sensor";
        }
      }
    }
    data.put("OSType", str6);
    data.put("OSBasis", OS);
    data.put("oaid", OaidApplication.getOaid());
    String timestamp = AppInfo.getTimestamp();
    DcBean dcBean =
        new DcBean(
            timestamp, StatReporter.buildQuery(data));
    RecordStore.getInstance(this.context).insert(dcBean);
  }
}
