/*
 * Singleton that turns the SDK's integer event codes into results for the game layer. Its callback
 * field is passed to SDK init in GameActivityProxy.onCreate, which also stores the activity here.
 * Each case forwards to SGGameProxy, to the user listener held in UserManager, or to the pay
 * channel's static payCallback. Success cases send 1000 and failure cases send -990000. Login
 * success also shows a short-lived account popup and, for two product ids, the floating menu.
 */
package android.support.v4;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelritec.game.SGGameProxy;
import com.pelritec.game.model.SGResult;
import com.pelritec.game.model.SGVar;
import com.pelritec.sdk.interfaces.IPelriTecCallBack;
import com.pelritec.sdk.model.PelriTecUser;

import java.util.HashMap;
import java.util.Map;

/**
 * 本类用于处理SDK的各种回调事件。
 *
 */
final class SdkCallbackHandler {

    private static SdkCallbackHandler instance = null;
    /**
     * 副本，利用activity的引用显示弹窗
     */
    Activity activity;
    /**
     * 各种回调的中转站。由SDK客户端统一监听
     */
    IPelriTecCallBack callback = new IPelriTecCallBack() {

        @Override
        public final void callBack(int type, Object data) {
            // Handled codes are 1 and -1 for init, 2 for login, 3 and -3 for logout, and 4, 5 and
            // -4 for pay.
            switch (type) {
                case 2: {
                    // 登录成功，返回SDK的用户信息
                    PelriTecUser user = (PelriTecUser) data;
                    // Only the token goes into getLoginSuccString; the user name is used solely
                    // for the popup text below.
                    Bundle b = new Bundle();
                    b.putString("token", user.getToken());
                    String loginSuccString = SGGameProxy.instance().getLoginSuccString(b);
                    // setUserListener must have run before any login succeeds, since userListener
                    // is used without a null check.
                    UserManager.userListener.onLogin(SGResult.withCodeMsg(1000,loginSuccString));
                    //登录后跳转个人账号弹窗
                    PopupHelper popupHelper = new PopupHelper(activity);
                    // The popup view is inflated with a null parent, and its text view already
                    // carries text from the layout, which is read back below.
                    popupHelper.anchorView = LayoutInflater.from(popupHelper.activity).inflate(ResourceUtils.getIdentifier(popupHelper.activity, "layout", "ly_activity_dialog_layout"), null);
                    TextView textView = (TextView) popupHelper.anchorView.findViewById(ResourceUtils.getIdentifier(popupHelper.activity, "id", "cx_btn_account_txt"));
                    ImageView imageView = (ImageView) popupHelper.anchorView.findViewById(ResourceUtils.getIdentifier(popupHelper.activity, "id", "cx_btn_account_img"));
                    String username = user.getUserName();  //得到用户名
                    String greetingText = textView.getText().toString().trim();
                    // For user name A and layout text B, the view shows A, two non-breaking
                    // spaces, then B, each in its own font colour.
                    textView.setText(Html.fromHtml("<html><body><font color=\"#5FB335\">"
                            + username
                            + "</font>"
                            + "&nbsp;&nbsp;"
                            + "<font color=\"#F7DC2D\">"
                            +greetingText
                            + "</font>"
                            + "</body></html>"));
                    imageView.setOnClickListener(new PopupAccountClickListener(popupHelper));
                    // Static flag shared by all logins. It is cleared before showing, so only the
                    // first login success while it is true gets a popup, and later ones show none
                    // until something sets it back.
                    if (PopupHelper.enabled) {
                        PopupHelper.enabled = false;
                        // Full width and content height. It is neither focusable nor closed by
                        // outside touches, so the game keeps input while it shows.
                        popupHelper.popupWindow = new PopupWindow(popupHelper.anchorView,
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        popupHelper.popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        popupHelper.popupWindow.setOutsideTouchable(false);
                        popupHelper.popupWindow.setFocusable(false);
                        popupHelper.popupWindow.setAnimationStyle(ResourceUtils.getIdentifier(popupHelper.anchorView.getContext(), "style", "AnimationFromTop"));
                        // Placed at the top-left of the window and moved down by the value of
                        // getDp25.
                        popupHelper.popupWindow.showAtLocation(popupHelper.anchorView, Gravity.TOP | Gravity.START, 0, popupHelper.getDp25());
                        // Dismissal is posted on the main looper to run after 4000 ms, that is 4
                        // seconds.
                        new Handler(Looper.getMainLooper()).postDelayed(new PopupDismissRunnable(popupHelper), 4000);
                    }

                    // 指定的产品登录后显示浮点
                    if (SGVar.productId.equals("tianlong") || SGVar.productId.equals("ylzj")) {
                        // This check runs on every login success, whether or not the popup was
                        // shown.
                        SGGameProxy.instance().showFloatMenu(activity);
                    }
                }
                break;
                case -1: {
                    // 初始化失败
                    SGGameProxy.instance().initCallBack(SGResult.withCodeMsg(-990000,data!=null?(String)data :"\u672a\u77e5\u9519\u8bef"));


                }
                break;
                case 5: {
                    // 支付失败，并上报订单
                    PelriTecPayChannel.payCallback.onPay(SGResult.withCodeMsg(-990000,data!=null?(String)data :"\u672a\u77e5\u9519\u8bef"));

                    // The order report needs both an activity and a non-empty order id from the
                    // pay channel; otherwise only the failure callback runs.
                    if (activity != null) {
                        if (!TextUtils.isEmpty(PelriTecPayChannel.orderId)) {
                            Map<String, String> params = new HashMap<>();
                            // The order id is sent under the single key o, with the reportAmount
                            // action.
                            params.put("o", PelriTecPayChannel.orderId);
                            PayManager.getInstance().report(activity, "reportAmount", params);

                        }
                    }
                }
                break;
                // Gives the same failure result as code 5, but sends no order report.
                case -4: {
                    // 支付失败
                    PelriTecPayChannel.payCallback.onPay(SGResult.withCodeMsg(
                            -990000,data!=null?(String)data :"\u672a\u77e5\u9519\u8bef"));
                }
                break;
                case 1: {
                    // 初始化成功
                    SGGameProxy.instance().initCallBack(SGResult.withCode(1000));
                }
                break;
                // Logout failure and logout success differ only in the code passed to onLogout.
                case -3: {
                    // 注销失败
                    UserManager.userListener.onLogout(SGResult.withCode(-990000));
                }
                break;
                case 3: {
                    // 注销成功
                    UserManager.userListener.onLogout(SGResult.withCode(1000));

                }
                break;
                case 4: {
                    // 支付成功
                    PelriTecPayChannel.payCallback.onPay(SGResult.withCode(1000));
                    // With an activity and a positive amount, only a console line is printed;
                    // nothing is sent, unlike the report in code 5.
                    if (activity != null) {
                        if (PelriTecPayChannel.money > 0) {
                            System.out.println("payTest SGFramework GDT pay report success");
                        }
                    }
                }
                break;
                // Unknown codes are dropped without any callback.
                default:
                    break;
            }
        }
    };

    private SdkCallbackHandler() {
    }

    public static SdkCallbackHandler getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Lazily created holder backing getInstance.
     */
    static final class InstanceHolder {
        private static final SdkCallbackHandler instance = new SdkCallbackHandler();
    }

}
