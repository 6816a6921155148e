package com.pelritec.game.model;

/**
 * Holds the SDK version string and the debug flag's key name.
 */
public class SGConst {

	public static final String SDK_VERSIOND = "2.0.8";
	
	public static String isDebugKey = "is_debug";

}
