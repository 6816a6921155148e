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
    Context reporterContext = inst.context;
    data.put("androidId", DeviceInfo.getAndroidId(reporterContext));
    data.put("deviceBrand", DeviceInfo.getDeviceBrand());
    data.put("operator", DeviceInfo.getOperator(reporterContext));
    data.put("operatorName", DeviceInfo.getOperatorName(reporterContext));
    data.put("network", DeviceInfo.getNetwork(reporterContext));
    data.put("deviceScreen", DeviceInfo.getDeviceScreen(reporterContext));
    data.put("timezone", DeviceInfo.getTimezone());
    data.put("battery", DeviceInfo.getBattery(reporterContext));
    String osTypeFlag = "false";
    String osBasis = "null";
    boolean devicesRooted = DeviceInfo.isDeviceRooted(ctx);
    boolean cpuRooted = DeviceInfo.hasX86Cpu();
    Boolean sensorRooted = DeviceInfo.lacksLightSensor(ctx);
    // Checks run in a fixed priority order: devices, then CPU, then Sensor. The first hit sets
    // OSBasis. With no hit OSType stays "false" and OSBasis is the string "null".
    if (devicesRooted) {
      osTypeFlag = "true";
      osBasis = "devices";
    } else {
      if (cpuRooted) {
        osTypeFlag = "true";
        osBasis = "CPU";
      } else {
        if (sensorRooted) {
          osTypeFlag = "true";
          osBasis = "Sensor";
        }
      }
    }
    data.put("OSType", osTypeFlag);
    data.put("OSBasis", osBasis);
    data.put("oaid", OaidApplication.getOaid());
    String timestamp = AppInfo.getTimestamp();
    DcBean dcBean =
        new DcBean(
            timestamp, StatReporter.buildQuery(data));
    RecordStore.getInstance(this.context).insert(dcBean);
  }
}
