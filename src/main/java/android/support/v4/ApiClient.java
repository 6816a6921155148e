/*
 * Builds and sends the SDK's account, SMS, payment and session requests. Each request method fills
 * a Bundle with its own fields, adds the shared device and app fields from addCommonParams, and
 * hands the Bundle to a new RequestSender with a callback. Each callback parses the reply text
 * with ApiResponseParser and may write results into the shared AppConfig.currentUser or the pay
 * activity's static lastOrderId. It then passes the parsed result to the caller's ResultCallback
 * when one was given.
 */
package android.support.v4;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.SdkCallbacks.ResultCallback;
import android.text.TextUtils;

import com.pelritec.sdk.PelriTecConstant;
import com.pelritec.sdk.model.PelriTecPayInfo;
import com.pelritec.sdk.view.activity.PelriTecPayActivity;

/** 单例模式 */
public final class ApiClient {
    /**
     * addCommonParams reads the device ID, MAC address, app version, package name and Wi-Fi SSID
     * through this field. It stays null until a caller assigns it, so it must be set before the
     * first request.
     */
    public Context context;

    private ApiClient() {
    }

    /**
     * The JVM initialises this holder, and so creates the single ApiClient, once, on the first
     * call to getInstance.
     */
    public static final class InstanceHolder {
        private static final ApiClient INSTANCE = new ApiClient();

        public static ApiClient getInstance() {
            return INSTANCE;
        }
    }

    /**
     * 通用参数
     */
    public final void addCommonParams(Bundle params) {
        // Keys written here replace any earlier value with the same key in the caller's Bundle.
        // Most methods call this after adding their own fields, while visitorLogin calls it first
        // so that its own deviceId wins.
        params.putString("src", AppConfig.gameId);
        params.putString("timestamp", CommonUtils.getTimestamp());
        params.putString("adChannelId", AppConfig.advertiseId);
        params.putString("ip", DeviceInfo.getIp());
        params.putString("deviceId", DeviceInfo.getDeviceId(this.context));
        params.putString("deviceType", "1");
        params.putString("deviceModel", DeviceInfo.getDeviceModel());
        params.putString("macAdress", DeviceInfo.getMacAddress(this.context));
        params.putString("osVersion", DeviceInfo.getOsVersion());
        params.putString("sdkVersion", "2.0.8");
        params.putString("gameVersion", CommonUtils.getAppVersion(this.context));
        params.putString("bundleId", CommonUtils.getPackageName(this.context));
        params.putString("wifiSsid", DeviceInfo.getWifiSsid(this.context));

        // The token is added only when the current user has a non-empty one, so requests made
        // before login go without it.
        if (!CommonUtils.isEmpty(AppConfig.currentUser.getToken())) {
            params.putString("token", AppConfig.currentUser.getToken());
        }
    }

    /**
     * 登录方法
     */
    public final void loginWithPassword(String userName, String password, final ResultCallback callback) {
        // Only the MD5 hash of the password goes into the Bundle.
        final String passwordMd5 = CommonUtils.md5(password);

        final Bundle params = new Bundle();
        params.putString("uname", userName);
        params.putString("password", passwordMd5);
        addCommonParams(params);

        new RequestSender().request(PelriTecConstant.loginUrl, params, createAccountCallback(callback));
    }

    /**
     * Chooses the endpoint and fields by sendSmsCodeType. Type 1 sends the mobile number and the
     * current uid to the bind URL, 2 sends the account as uname to the reset-password URL, and 3
     * sends the mobile number and uid to the unbind URL. Any other value keeps the bind URL and
     * sends only the common fields.
     */
    public final void sendSmsCode(final String account, final int sendSmsCodeType, final ResultCallback callback) {
        String url = PelriTecConstant.sendBindSmsUrl;
        Bundle params = new Bundle();

        switch (sendSmsCodeType) {
            case 1:
                params.putString("mobile", account);
                params.putString("uid", AppConfig.currentUser.getUid());
                break;

            case 2:
                url = PelriTecConstant.sendRestPwdSmsUrl;
                params.putString("uname", account);
                break;

            case 3:
                url = PelriTecConstant.sendUnbindSmsUrl;
                params.putString("mobile", account);
                params.putString("uid", AppConfig.currentUser.getUid());
                break;

            default:
                break;
        }

        addCommonParams(params);

        new RequestSender().request(url, params, new SdkCallbacks.RequestCallback() {
            @Override
            public final void onRequest(ValidatedResponse response) {
                ApiResponseParser responseParser = new ApiResponseParser().parse(response.getText());
                if (callback != null) {
                    callback.onResult(responseParser.result);
                }
            }
        });
    }

    /**
     * Only types 1 and 2 are handled; any other type sends nothing, and the callback is never
     * called. Type 1 uses the visitor endpoint with the current token as vtoken and the account as
     * phone. Type 2 uses the phone endpoint with the account as uname.
     */
    public final void verifySmsCode(String account, String code, int sendSmsCodeType, final ResultCallback callback) {
        if (sendSmsCodeType == 1 || sendSmsCodeType == 2) {

            Bundle params = new Bundle();
            String url = PelriTecConstant.checkPhoneSmsUrl;
            params.putString("smscode", code);

            if (sendSmsCodeType == 1) {
                url = PelriTecConstant.checkVisitorSmsUrl;
                params.putString("vtoken", AppConfig.currentUser.getToken());
                params.putString("phone", account);
            } else if (sendSmsCodeType == 2) {
                params.putString("uname", account);
            }

            addCommonParams(params);

            new RequestSender().request(url, params, new SdkCallbacks.RequestCallback() {
                @Override
                public final void onRequest(ValidatedResponse response) {
                    ApiResponseParser responseParser = new ApiResponseParser().parse(response.getText());

                    // This runs whatever the result: the reply's token, or an empty string when it
                    // has none, becomes the user's vToken, which resetPassword later sends as
                    // vtoken.
                    AppConfig.currentUser.setvToken(responseParser.getString("token", ""));

                    if (callback != null) {
                        callback.onResult(responseParser.result);
                    }
                }
            });
        }
    }

    /**
     * Optional fields are sent only when non-empty. For example, with mobile blank and account
     * set, the request carries uname, smscode and the hashed password but no phone. smsCode is put
     * unconditionally.
     */
    public final void resetPassword(String mobile, String account, String smsCode, String newPassword, final ResultCallback callback) {
        Bundle params = new Bundle();

        if (!CommonUtils.isEmpty(AppConfig.currentUser.getvToken()))
            params.putString("vtoken", AppConfig.currentUser.getvToken());

        if (!CommonUtils.isEmpty(account))
            params.putString("uname", account);

        params.putString("smscode", smsCode);

        if (!CommonUtils.isEmpty(newPassword))
            params.putString("password", CommonUtils.md5(newPassword));


        if (!CommonUtils.isEmpty(mobile))
            params.putString("phone", mobile);


        addCommonParams(params);

        new RequestSender().request(PelriTecConstant.bindPhoneUrl, params, new SdkCallbacks.RequestCallback() {
            @Override
            public final void onRequest(ValidatedResponse response) {
                ApiResponseParser responseParser = new ApiResponseParser().parse(response.getText());

                if (callback != null) {
                    callback.onResult(responseParser.result);
                }
            }
        });
    }

    /**
     * addCommonParams runs first here, so a non-empty deviceId from the caller replaces the one
     * read from the device. An empty one leaves the device's own ID in place.
     */
    public final void visitorLogin(String deviceId, final ResultCallback callback) {
        Bundle params = new Bundle();
        addCommonParams(params);

        if (!TextUtils.isEmpty(deviceId)) {
            params.putString("deviceId", deviceId);
        }
        params.putString("deviceType", "1");

        new RequestSender().request(PelriTecConstant.visitorUrl, params, createAccountCallback(callback));
    }

    public final void submitPayOrder(String payChannel, String channelId, String orderType, final PelriTecPayInfo payInfo, final ResultCallback callback) {
        Bundle params = new Bundle();

        params.putString("partner", AppConfig.partner);
        params.putString("orderType", orderType);
        params.putString("payChannel", payChannel);
        params.putString("channelId", channelId);
        params.putString("ext", payInfo.getCallbackInfo());
        params.putString("currency", "11");
        params.putString("product", "game_" + AppConfig.gameId);
        params.putString("orderId", payInfo.getOrderId());
        params.putInt("amount", payInfo.getMoney());
        params.putInt("coinPay", 0);
        params.putInt("quantity", payInfo.getMoney());
        params.putString("serverId", AppConfig.serverId);
        params.putString("notify", payInfo.getCallbackUrl());
        params.putString("return", payInfo.getReturnUrl());
        // lyOrderId carries the orderId saved by the last successful order from this method. It is
        // left out before any order has succeeded.
        if (!CommonUtils.isEmpty(PelriTecPayActivity.lastOrderId)) {
            params.putString("lyOrderId", PelriTecPayActivity.lastOrderId);
        }
        if (!CommonUtils.isEmpty(payInfo.getGoodsId())) {
            params.putString("goodsId", payInfo.getGoodsId());
        }
        params.putString("goodsName", payInfo.getGoodsName());

        addCommonParams(params);

        params.putString("platform", AppConfig.channelName);

        new RequestSender().request(PelriTecConstant.createOrderUrl, params,
                new SdkCallbacks.RequestCallback() {
                    @Override
                    public final void onRequest(ValidatedResponse response) {
                        ApiResponseParser responseParser = new ApiResponseParser().parse(response.getText());
                        // The bundle stays empty on failure. On success it holds orderId and
                        // payParam, each defaulting to an empty string, and the orderId is also
                        // kept for the next order's lyOrderId.
                        Bundle bundle = new Bundle();
                        if (responseParser.result.isOK()) {
                            PelriTecPayActivity.lastOrderId = responseParser.getString("orderId", "");
                            bundle.putString("orderId", responseParser.getString("orderId", ""));
                            bundle.putString("payParam", responseParser.getString("payParam", ""));
                        }

                        if (callback != null) {
                            callback.onResult(responseParser.result, bundle);
                        }
                    }
                });
    }

    /**
     * 获取用户名和密码限制
     */
    public final void fetchUserLimit(final ResultCallback callback) {
        Bundle params = new Bundle();
        addCommonParams(params);

        new RequestSender().request(
                PelriTecConstant.getUserLimitUrl,
                params,
                new SdkCallbacks.RequestCallback() {
                    @Override
                    public final void onRequest(ValidatedResponse response) {
                        ApiResponseParser responseParser = new ApiResponseParser().parse(response.getText());
                        // The name and password limits are stored on the current user only on
                        // success; the caller is told the result either way.
                        if (responseParser.result.isOK()) {
                            AppConfig.currentUser.getUserLimit().setNameLimit(responseParser.getString("username", ""));
                            AppConfig.currentUser.getUserLimit().setPwdLimit(responseParser.getString("password", ""));
                        }

                        if (callback != null) {
                            callback.onResult(responseParser.result);
                        }
                    }
                });
    }

    public final void requestLogout(final ResultCallback callback) {
        Bundle params = new Bundle();
        addCommonParams(params);
        CommonUtils.addSdkInfo(params);

        new RequestSender().request(PelriTecConstant.logoutUrl, params, new SdkCallbacks.RequestCallback() {
            @Override
            public final void onRequest(ValidatedResponse response) {
                ApiResponseParser responseParser = new ApiResponseParser().parse(response.getText());

                // The current user is updated from the reply whatever its result, using the
                // two-argument update with true.
                AppConfig.currentUser.update(responseParser, true);

                if (callback != null) {
                    callback.onResult(responseParser.result);
                }
            }
        });
    }

    /**
     * Shared by loginWithPassword and visitorLogin. Every reply, success or not, goes to
     * currentUser.update before the caller's callback runs, so the caller sees the updated user.
     */
    public final SdkCallbacks.RequestCallback createAccountCallback(final ResultCallback callback) {
        return new SdkCallbacks.RequestCallback() {
            @Override
            public final void onRequest(ValidatedResponse response) {
                ApiResponseParser responseParser = new ApiResponseParser().parse(response.getText());
                AppConfig.currentUser.update(responseParser);

                if (callback != null) {
                    callback.onResult(responseParser.result);
                }
            }
        };
    }
}
