/*
 * Payment entry: takes an Activity, a PelriTecPayInfo and an extra Bundle, and reports the outcome
 * through an IPelriTecCallBack.
 */
package com.pelritec.sdk.interfaces;

import android.app.Activity;
import android.os.Bundle;

import com.pelritec.sdk.model.PelriTecPayInfo;

public interface IPelriTecPayment {

	void pay(Activity activity, PelriTecPayInfo payInfo, Bundle bundle, IPelriTecCallBack callback);
}
