/*
 * Single callback that delivers the SGResult of a data report.
 */
package com.pelritec.game.interf;

import com.pelritec.game.model.SGResult;

public abstract interface SGReportDataBackInf {

	public abstract void onCallBack(SGResult result);
}
