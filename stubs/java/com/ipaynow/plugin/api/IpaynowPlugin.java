// Stand-in for the ipaynow payment plugin (not served): no payment is made here, so pay always answers through
// the receiver that the user cancelled (respCode "02").
package com.ipaynow.plugin.api;

import android.app.Activity;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;
import com.ipaynow.plugin.view.IpaynowLoading;

public class IpaynowPlugin {

	private static final IpaynowPlugin instance = new IpaynowPlugin();
	private Activity activity;
	private ReceivePayResult receiver;

	public static IpaynowPlugin getInstance() {
		return instance;
	}

	public IpaynowPlugin init(Activity activity) {
		this.activity = activity;
		return this;
	}

	public IpaynowLoading getDefaultLoading() {
		return new IpaynowLoading(activity);
	}

	public IpaynowPlugin setCustomLoading(IpaynowLoading loading) {
		return this;
	}

	public IpaynowPlugin setCallResultReceiver(ReceivePayResult receiver) {
		this.receiver = receiver;
		return this;
	}

	public void pay(String payData) {
		ResponseParams response = new ResponseParams();
		response.respCode = "02";
		response.errorCode = "";
		response.respMsg = "用户取消支付";
		receiver.onIpaynowTransResult(response);
	}
}
