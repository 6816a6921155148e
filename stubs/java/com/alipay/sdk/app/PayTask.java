// Stand-in for the Alipay SDK's PayTask (not served): no payment is made here, so pay always answers that the
// user left the payment (status 6001), in the result-string form PelriTecZFB parses.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo, boolean isShowPayLoading) {
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
