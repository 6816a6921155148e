// Stand-in for the MSA OAID SDK's id supplier (not served): holds the OAID it was given.
package com.bun.miitmdid.supplier;

public class IdSupplier {

	private final String oaid;

	public IdSupplier(String oaid) {
		this.oaid = oaid;
	}

	public String getOAID() {
		return oaid;
	}

	public void shutDown() {
	}
}
