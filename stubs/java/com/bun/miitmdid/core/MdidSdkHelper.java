// Stand-in for the MSA OAID SDK's entry (not served): there is no OAID service here, so it answers at once
// through the listener that the device is not supported, with an empty OAID, and returns 1008614 (the code
// after which OaidApplication waits for the listener's answer).
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.supplier.IdSupplier;

public class MdidSdkHelper {

	public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
		listener.OnSupport(false, new IdSupplier(""));
		return 1008614;
	}
}
