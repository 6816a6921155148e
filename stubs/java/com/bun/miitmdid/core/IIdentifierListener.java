// Stand-in for the MSA OAID SDK's listener (not served): told whether the device gives an OAID, and the supplier.
package com.bun.miitmdid.core;

import com.bun.miitmdid.supplier.IdSupplier;

public interface IIdentifierListener {

	void OnSupport(boolean isSupport, IdSupplier idSupplier);
}
