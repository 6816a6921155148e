/*
 * Declares fixed and unfixed payment calls taking a PayParam, plus a string lookup built from it.
 */
package com.pelritec.game.interf;

import android.content.Context;
import android.support.v4.PayParam;

public interface SGChargerInf {
	public void payFixed(Context context, PayParam payParam);

    public void payUnFixed(Context context, PayParam payParam);

    public String getChannelPayParams(PayParam payParam);
}
