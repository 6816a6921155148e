/*
 * Payment channel that forwards fixed-price purchases to SdkManager and reports the outcome
 * through a static callback. payFixed copies the order details into a PelriTecPayInfo and stores
 * the order id, amount and callback in static fields. pelriTecCallback then turns status 4 into
 * code 1000 and status -4 into -990000 with its message. payFixed must run before any status
 * arrives, because payCallback is null until then.
 */
package android.support.v4;

import android.app.Activity;
import android.content.Context;

import com.pelritec.game.interf.SGPayCallBackInf;
import com.pelritec.game.model.SGResult;
import com.pelritec.sdk.interfaces.IPelriTecCallBack;
import com.pelritec.sdk.model.PelriTecPayInfo;

public final class PelriTecPayChannel extends BaseChargerImpl {

  static final class SingletonHolder {
    private static final PelriTecPayChannel instance = new PelriTecPayChannel();
  }

  private static PelriTecPayChannel instance = null;

  private PelriTecPayChannel() {
  }

  /** 获取单例 */
  public static PelriTecPayChannel getInstance() {
    return SingletonHolder.instance;
  }

  public static SGPayCallBackInf payCallback;

  /** 充值Id */
  static String orderId;

  /** 金额 */
  static int money;

  public IPelriTecCallBack pelriTecCallback =
      new IPelriTecCallBack() {

        @Override
        public void callBack(int status, Object obj) {
          switch (status) {
            // Statuses other than 4 and -4 are ignored.
            case 4:
              payCallback.onPay(SGResult.withCode(1000));
              break;
            case -4:
              String msg = "未知错误";
              // obj is cast to String, so any other non-null type throws.
              if (obj != null) msg = (String) obj;
              payCallback.onPay(SGResult.withCodeMsg(-990000, msg));
              break;
          }
        }
      };

  @Override
  public final void payFixed(Context context, PayParam p) {
    orderId = p.orderId;
    money = p.money.value.intValue();
    payCallback = p.payCallback;
    PelriTecPayInfo payInfo = new PelriTecPayInfo();
    payInfo.setGoodsId(p.itemId);
    payInfo.setGoodsName(p.itemName);
    payInfo.setCount(p.itemCount);
    payInfo.setMoney(p.money.value.intValue());
    payInfo.setOrderId(p.orderId);
    payInfo.setCallbackUrl(p.callbackUrl);
    // context must be an Activity, or the cast throws.
    SdkManager.getInstance().pay((Activity) context, payInfo);
  }

  @Override
  public final void payUnFixed(Context context, PayParam p) {
    if (p.payCallback != null) {
      p.payCallback.onPay(SGResult.unknown);
    }
  }
}
