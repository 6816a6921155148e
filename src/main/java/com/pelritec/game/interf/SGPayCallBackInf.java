/*
 * Single callback that delivers the SGResult of a payment.
 */
package com.pelritec.game.interf;

import com.pelritec.game.model.SGResult;

public abstract interface SGPayCallBackInf {

	public abstract void onPay(SGResult result);
}
