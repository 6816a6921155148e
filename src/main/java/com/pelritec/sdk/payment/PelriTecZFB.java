/*
 * Places an order through ApiClient and completes it with Alipay, either through PayTask or by
 * showing a QR code image. pay saves the activity and callback, shows a ProgressDialog and submits
 * the order. In the order callback, the poststr from payParam either runs through PayTask, whose
 * result string goes to the main-looper handler as what 1, or is sent as a code URL with what 2.
 * The handler closes the dialog, then either turns the PayTask result into a callback code or
 * builds an HTML page and opens ScancodeH5Activity. The handler reads fields that pay sets, so pay
 * must come first.
 */
package com.pelritec.sdk.payment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.SdkCallbacks;
import android.support.v4.ApiClient;
import android.support.v4.PayResult;
import android.support.v4.ResourceUtils;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.pelritec.sdk.PelriTecConstant;
import com.pelritec.sdk.interfaces.IPelriTecCallBack;
import com.pelritec.sdk.interfaces.IPelriTecPayment;
import com.pelritec.sdk.model.PelriTecPayInfo;
import com.pelritec.sdk.model.PelriTecResult;
import com.pelritec.sdk.view.activity.ScancodeH5Activity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class PelriTecZFB implements IPelriTecPayment {

    private Activity activity;
    private IPelriTecCallBack callback;
    private ProgressDialog progressDialog;
    private String payChannelType;
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public final void handleMessage(Message msg) {
            // The null and isShowing checks let both the empty message and the later result
            // message arrive without dismissing the dialog twice.
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            if (1 == msg.what) {
                String result = (String) msg.obj;
                PayResult payResult = new PayResult(result);
                IPelriTecCallBack aliPayCallback = callback;
                try {
                    // Braces are removed before taking the status between 'resultStatus=' and
                    // ';memo'. For raw text such as resultStatus={9000};memo={};..., the stripped
                    // form resultStatus=9000;memo=;... has 9000 between those markers.
                    String resultStatus = PayResult.extractBetween(payResult.rawResult.replace("{", "").replace("}", ""), "resultStatus=", ";memo");
                    // Known codes take their text from statusMessages. Any other code gets the
                    // fixed unknown-error text, which the default branch then passes to the
                    // callback.
                    if (payResult.statusMessages.containsKey(resultStatus)) {
                        payResult.resultStatus = payResult.statusMessages.get(resultStatus);
                    } else {
                        payResult.resultStatus = "未知错误";
                    }
                    // Only '9000' reports success code 4; '6001' and every other status report -4
                    // with the looked-up text.
                    switch (resultStatus) {
                        case "9000":
                            if (aliPayCallback != null)
                                aliPayCallback.callBack(4, payResult.resultStatus);
                            break;
                        case "6001":
                            if (aliPayCallback != null)
                                aliPayCallback.callBack(-4, payResult.resultStatus);
                            break;
                        default:
                            if (aliPayCallback != null)
                                aliPayCallback.callBack(-4, payResult.resultStatus);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (aliPayCallback != null)
                        aliPayCallback.callBack(-4, payResult.resultStatus);
                }
            } else if (2 == msg.what) {
                String codeUrl = (String) msg.obj;
                if (!TextUtils.isEmpty(codeUrl)) {
                    // 拼接展示QR码的HTML页面
                    StringBuilder mBuilder = null;
                    try {
                        mBuilder = new StringBuilder();
                        mBuilder.append("<html lang=\"zh-CN\">");
                        mBuilder.append("<body>");
                        mBuilder.append("<center>");
                        mBuilder.append("<img width=\"200\" height=\"200\" src=\"");
                        // The code URL is not shown directly. It is URL-encoded as UTF-8 into the
                        // codeUrl query of createQrUrl, which the img loads; for example a&b
                        // becomes a%26b.
                        mBuilder.append(PelriTecConstant.createQrUrl);
                        mBuilder.append("?codeUrl=")
                                .append(URLEncoder.encode(codeUrl, "utf-8")).append("\"/>");
                        mBuilder.append("<h4>请使用支付宝扫码支付</h4>");
                        mBuilder.append("</center>");
                        mBuilder.append("</body>");
                        mBuilder.append("</html>");
                        // Request code 1000 and the extras title, payInfo and type 1 match the
                        // NOWPAY QR route, so the same activity shows either page.
                        Intent intent = new Intent(activity, ScancodeH5Activity.class);
                        intent.putExtra("title", "支付宝扫码支付");
                        intent.putExtra("payInfo", mBuilder.toString());
                        intent.putExtra("type", 1);
                        activity.startActivityForResult(intent,1000);
                    } catch (UnsupportedEncodingException e) {
                        if (callback != null)
                            callback.callBack(-4, activity.getString(ResourceUtils.getIdentifier(activity, "string", "ly_code_order_err")));
                    }
                } else {
                    // An empty code URL reports -4 with ly_code_order_err. This includes the empty
                    // string getPostStr returns for bad payParam.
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
        progressDialog = ProgressDialog.show(this.activity, null, "订单生成中,请稍后...");
        ApiClient.InstanceHolder.getInstance().submitPayOrder(bundle.getString("payChannel"), payChannelType, bundle.getString("orderType"), payInfo, new SdkCallbacks.ResultCallback() {
            @Override
            public void onResult(PelriTecResult result, Bundle bundle) {
                // what 0 only closes the dialog. It is sent before the result so the dialog closes
                // even when the order failed.
                handler.sendEmptyMessage(0);
                if (result.isOK()) {
                    String poststr = getPostStr(bundle);
                    Message message = Message.obtain();
                    // Only 'zfb_qr' takes the QR route, and for it poststr is treated as the code
                    // URL.
                    if("zfb_qr".equals(payChannelType)) {
                        message.obj = poststr;
                        message.what = 2;
                    } else {
                        // PayTask.pay runs here inside onResult before the message is sent, so the
                        // handler receives the finished result string rather than the order data.
                        message.obj = new PayTask(PelriTecZFB.this.activity).pay(poststr, false);
                        message.what = 1;
                    }
                    handler.sendMessage(message);
                } else if (PelriTecZFB.this.callback != null)
                    PelriTecZFB.this.callback.callBack(-4, PelriTecZFB.this.activity.getString(ResourceUtils.getIdentifier(PelriTecZFB.this.activity, "string", "ly_code_order_err")));
            }
        });
    }

    /**
     * Reads poststr from the JSON under payParam. Any parse failure or missing key is logged and
     * gives the empty string, which the QR branch treats as an order error.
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
