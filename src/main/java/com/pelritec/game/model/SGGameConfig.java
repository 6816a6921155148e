/*
 * Mutable holder for one game's setup values, read and written through plain getters and setters
 * that do no checking. Every field starts non-null: strings empty, logout support on, debug off,
 * orientation 2, and a fresh empty Bundle for channel parameters.
 */
package com.pelritec.game.model;

import android.os.Bundle;

public class SGGameConfig {
	
	private String location = "";
	/**
	 * productId is public, so it can also be changed directly without going through setProductId.
	 */
	public String productId = "";
	private String advertiseId = "";
	private String signKey = "";
	private boolean supportLogout = true;
	private boolean debugState = false;
	private int orientation = 2;
	private Bundle channelParameter = new Bundle();
	private String channelAnaDataKey = "";
	
    public String getAdvertiseId() {
		return advertiseId;
	}


	public String getChannelAnaDataKey() {
		return channelAnaDataKey;
	}


	/**
	 * Returns the stored Bundle itself, so changes a caller makes to it show up in this config.
	 */
	public Bundle getChannelParameter() {
		return channelParameter;
	}


	public String getLocation() {
		return location;
	}


	public String getProductId() {
		return productId;
	}


	public String getSignKey() {
		return signKey;
	}


	/**
	 * The lower-case o in getorientation and setorientation is part of the method names and must
	 * be used as written.
	 */
	public int getorientation() {
		return orientation;
	}


	public boolean isDebugState() {
		return debugState;
	}

	public boolean isSupportLogout() {
		return supportLogout;
	}

	public void setAdvertiseId(String advertiseId) {
		this.advertiseId = advertiseId;
	}

	public void setChannelAnaDataKey(String channelAnaDataKey) {
		this.channelAnaDataKey = channelAnaDataKey;
	}

	/**
	 * Stores the given Bundle as is; passing null replaces the default empty Bundle, and
	 * getChannelParameter then returns null.
	 */
	public void setChannelParameter(Bundle channelParameter) {
		this.channelParameter = channelParameter;
	}

	public void setDebugState(boolean debugState) {
		this.debugState = debugState;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setSignKey(String signKey) {
		this.signKey = signKey;
	}

	public void setorientation(int orientation) {
		this.orientation = orientation;
	}

	public void setSupportLogout(boolean supportLogout) {
		this.supportLogout = supportLogout;
	}

}
