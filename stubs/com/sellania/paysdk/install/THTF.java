/*
 * Stand-in for the THTF TV maker's device-identity API, which exists only on that maker's sets.
 * There is no such device here, so every value is empty and HuanUserAuth goes on to its next
 * source (the simulator file).
 */
package com.sellania.paysdk.install;

public class THTF {

	public static String getDnum() {
		return "";
	}

	public static String getActivekey() {
		return "";
	}

	public static String getDidtoken() {
		return "";
	}

	public static String getDevicemodel() {
		return "";
	}

	public static String getToken() {
		return "";
	}

	public static String getHuanid() {
		return "";
	}
}
