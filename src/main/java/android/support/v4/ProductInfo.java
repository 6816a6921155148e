/*
 * Plain field bag for order and product details, with each string defaulting to empty and the
 * amount to zero. Only appId, callbackInfo, callbackUrl, itemId, itemName and desc are public.
 * deviceId is filled from AppInfo.getDeviceId each time an instance is created.
 */
package android.support.v4;

public final class ProductInfo {

    /**
     * 游戏标记id
     */
    public String appId = "";

    /**
     * 此次充值的订单id
     */
    private String orderId = "";

    /**
     * 商品名
     */
    private String productName = "";

    /**
     * 商品其他信息
     */
    private String otherInfo = "";

    /**
     * 游戏屏幕方向
     */
    private int orientation = 0;

    /**
     * 渠道号(SDK提供)
     */
    private String channel = "";

    /**
     * 客户端透传信息
     */
    public String callbackInfo = "";

    /**
     * 回调地址
     */
    public String callbackUrl = "";

    /**
     * 游戏签名
     */
    private String sign = "";

    /**
     * 设备号
     */
    private String deviceId = AppInfo.getDeviceId();

    public String itemId = "";

    public String itemName = "";

    public String desc = "";

    // 金额
    private float amount = 0.0f;
}
