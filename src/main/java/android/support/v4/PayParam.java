/*
 * Carries every value a recharge request needs, from amount and item to the callback that receives
 * the payment result. The constructor fills everything except orderId and otherInfo, which callers
 * set afterwards through the public fields. It also precomputes desc from the item name and count.
 * toString dumps all the fields for logging.
 */
package android.support.v4;

import com.pelritec.game.interf.SGPayCallBackInf;

/**
 * 本类承载充值时所需要的全部信息
 *
 */
public final class PayParam {
    /**
     * 充值的金额
     */
    public Money money;
    /**
     * 客户端透传信息
     */
    public String callbackInfo;
    /**
     * 回调地址
     */
    public String callbackUrl;
    /**
     * 道具id
     */
    public String itemId;
    /**
     * 道具名
     */
    public String itemName;
    /**
     * 商品描述 itemName * itemCount
     */
    private String desc;
    /**
     * 支付回调
     */
    public SGPayCallBackInf payCallback;
    /**
     * 此次充值的订单id
     */
    public String orderId;
    /**
     * 购买个数
     */
    public int itemCount;
    /**
     * 支付类型
     */
    private int payType;
    /**
     * 商品其他信息
     */
    public String otherInfo;


    /**
     * No argument is checked; a null itemName, for example, is stored as is and appears as null in
     * desc and in toString.
     */
    public PayParam(Money money, String callbackInfo, String callbackUrl, String itemId, String itemName, int itemCount, int payType, SGPayCallBackInf payCallBack) {
        this.callbackInfo = callbackInfo;
        this.money = money;
        this.payCallback = payCallBack;

        this.itemName = itemName;
        this.callbackUrl = callbackUrl;
        this.itemId = itemId;
        this.itemName = itemName;

        this.itemCount = itemCount;
        this.payType = payType;
        // Built once from itemName and itemCount, joined by a separator sign with a space on each
        // side. Later changes to either field leave desc unchanged.
        desc = this.itemName + " \u00d7 " + String.valueOf(itemCount);
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        // desc and the private payType are read only here, so this output is the one place they
        // show.
        builder.append("SGPayParam [money=");
        builder.append(money);
        builder.append(", callbackInfo=");
        builder.append(callbackInfo);
        builder.append(", callbackUrl=");
        builder.append(callbackUrl);
        builder.append(", itemId=");
        builder.append(itemId);
        builder.append(", itemName=");
        builder.append(itemName);
        builder.append(", desc=");
        builder.append(desc);
        builder.append(", payCallback=");
        builder.append(payCallback);
        builder.append(", orderId=");
        builder.append(orderId);
        builder.append(", itemCount=");
        builder.append(itemCount);
        builder.append(", payType=");
        builder.append(payType);
        builder.append(", otherInfo=");
        builder.append(otherInfo);
        builder.append("]");
        return builder.toString();
    }

}
