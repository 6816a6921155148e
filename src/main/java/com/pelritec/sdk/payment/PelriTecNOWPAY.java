/*
 * Places an order through ApiClient and then completes payment through IpaynowPlugin, either
 * directly or by showing a WeChat QR code. pay stores the activity and callback in fields, shows
 * the plugin's loading view and submits the order. The order callback posts messages to a
 * main-looper handler. The handler closes the loading view and then either hands poststr to the
 * plugin or builds an HTML page from the trade number and opens ScancodeH5Activity. Plugin results
 * come back through resultReceiver, which turns them into a code and message for the callback. pay
 * must run before any message reaches the handler, because the handler reads the fields pay sets.
 */
package com.pelritec.sdk.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.SdkCallbacks;
import android.support.v4.ApiClient;
import android.support.v4.ResourceUtils;
import android.text.TextUtils;

import com.pelritec.sdk.interfaces.IPelriTecCallBack;
import com.pelritec.sdk.interfaces.IPelriTecPayment;
import com.pelritec.sdk.model.PelriTecPayInfo;
import com.pelritec.sdk.model.PelriTecResult;
import com.pelritec.sdk.view.activity.ScancodeH5Activity;
import com.ipaynow.plugin.api.IpaynowPlugin;
import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;
import com.ipaynow.plugin.view.IpaynowLoading;

import org.json.JSONObject;

public class PelriTecNOWPAY implements IPelriTecPayment {

    private Activity activity;
    private IPelriTecCallBack callback;
    private IpaynowLoading loading;
    private IpaynowPlugin plugin;
    private String payChannelType;
    /**
     * Runs on the main thread. what 0 only closes the loading view, what 1 starts plugin payment
     * and what 2 shows the QR page.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public final void handleMessage(Message msg) {
            // Every message closes the loading view first, so the empty message sent at the start
            // of onResult closes it even when the order failed.
            loading.dismiss();
            Bundle bundle;
            if (1 == msg.what) {
                bundle = (Bundle) msg.obj;
                String poststr = getPostStr(bundle);
                // Reuses the same loading view as the plugin's custom loading and routes the
                // plugin's result to resultReceiver.
                plugin.setCustomLoading(loading)
                        .setCallResultReceiver(resultReceiver)
                        .pay(poststr);
            } else if (2 == msg.what){
                bundle = (Bundle) msg.obj;
                String tn = getTradeNumber(bundle);
                if(!TextUtils.isEmpty(tn)){
                    // Spaces in tn become '+' before tn is placed as-is in the image src; for
                    // example 'ab c' becomes 'ab+c'.
                    tn = tn.replace(" ", "+");
                    // 拼接展示QR码的HTML页面
                    StringBuilder mBuilder = new StringBuilder();
                    mBuilder.append("<html lang=\"zh-CN\">");
                    mBuilder.append("<body>");
                    mBuilder.append("<center>");
                    mBuilder.append("<img width=\"200\" height=\"200\" src=\"");
                    mBuilder.append(tn).append("\"/>");
                    mBuilder.append("<h4>请使用微信扫码支付</h4>");
                    mBuilder.append("</center>");
                    mBuilder.append("</body>");
                    // The page goes to ScancodeH5Activity as the payInfo extra with type 1, and
                    // the calling activity gets request code 1000 back in onActivityResult.
                    Intent intent = new Intent(activity, ScancodeH5Activity.class);
                    intent.putExtra("title", "微信扫码支付");
                    intent.putExtra("payInfo", mBuilder.toString());
                    intent.putExtra("type", 1);
                    activity.startActivityForResult(intent,1000);
                } else {
                    // An empty tn reports -4 with the ly_code_order_err string. This includes the
                    // empty string returned when payParam cannot be parsed.
                    if (callback != null)
                        callback.callBack(-4, activity.getString(ResourceUtils.getIdentifier(activity, "string", "ly_code_order_err")));
                }
            }
        }
    };

    @Override
    public void pay(Activity activity, PelriTecPayInfo payInfo, Bundle bundle, IPelriTecCallBack callback) {
        this.activity = activity;
        this.callback = callback;
        payChannelType = bundle.getString("payChannelType");
        plugin = IpaynowPlugin.getInstance().init(this.activity);
        loading = plugin.getDefaultLoading();
        loading.setLoadingMsg("正在生成订单");
        loading.show();
        // The channel, channel type and order type all come from the caller's bundle, and
        // payChannelType is also kept in a field to choose the branch later.
        ApiClient.InstanceHolder.getInstance().submitPayOrder(bundle.getString("payChannel"), payChannelType, bundle.getString("orderType"), payInfo, new SdkCallbacks.ResultCallback() {
            @Override
            public void onResult(PelriTecResult result, Bundle bundle) {
                // what 0 matches neither handler branch, so it only closes the loading view; on
                // success a second message follows it in the same queue order.
                handler.sendEmptyMessage(0);
                if (result.isOK()) {
                    Message message = Message.obtain();
                    message.obj = bundle;
                    // Only the exact value 'weixin_qr' takes the QR route; any other channel type,
                    // null included, goes to the plugin.
                    if("weixin_qr".equals(payChannelType)) {
                        message.what = 2;
                    } else {
                        message.what = 1;
                    }
                    handler.sendMessage(message);
                } else if (PelriTecNOWPAY.this.callback != null)
                    PelriTecNOWPAY.this.callback.callBack(-4, PelriTecNOWPAY.this.activity.getString(ResourceUtils.getIdentifier(PelriTecNOWPAY.this.activity, "string", "ly_code_order_err")));
            }
        });
    }


    /**
     * Maps the plugin's respCode to a callback. Only '00' gives code 4. '01', '02', '03' and any
     * other code keep -4, with text describing failure, cancel, unknown status, or the raw code
     * and message.
     */
    private ReceivePayResult resultReceiver = new ReceivePayResult() {
        @Override
        public void onIpaynowTransResult(ResponseParams response) {
            String respCode = response.respCode;
            String errCode = response.errorCode;
            String errMsg = response.respMsg;
            int code = -4;
            StringBuilder mBuilder = new StringBuilder();
            switch (respCode) {
                case "00":
                    mBuilder.append("交易状态:成功");
                    code = 4;
                    break;
                case "01":
                    mBuilder.append("交易状态:失败").append("\n").append("错误码:").append(errCode)
                            .append("原因:").append(errMsg);
                    break;
                case "02":
                    mBuilder.append("交易状态:取消");
                    break;
                case "03":
                    mBuilder.append("交易状态:未知").append("\n").append("原因:").append(errMsg);
                    break;
                default:
                    mBuilder.append("respCode=").append(respCode).append("\n").append("respMsg=")
                            .append(errMsg);
                    break;
            }
            if (callback != null)
                callback.callBack(code, mBuilder.toString());
        }
    };

    /**
     * Reads tn from the JSON string under payParam. A missing key, missing payParam or invalid
     * JSON is caught and logged, and the empty string is returned.
     */
    private static String getTradeNumber(Bundle bundle){
        String tn = "";
        try {
            JSONObject payParam = new JSONObject(bundle.getString("payParam"));
            tn = payParam.getString("tn");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tn;
    }

    /**
     * Works like getTradeNumber but reads the poststr key, which the handler passes to the
     * plugin's pay.
     */
    private static String getPostStr(Bundle bundle) {
        String poststr = "";
        try {
            JSONObject payParam = new JSONObject(bundle.getString("payParam"));
            poststr = payParam.getString("poststr");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return poststr;
    }
}
