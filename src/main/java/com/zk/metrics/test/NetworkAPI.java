/*
 * Two static helpers over Android system services: one reports whether the Wi-Fi network is
 * connected, the other tries to switch mobile data through reflection.
 */
package com.zk.metrics.test;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/** The network state checks and switches the tests rest on. */
public class NetworkAPI {

	/** True while Wi-Fi carries the data: the tests are meant to measure the cellular network. */
	public static boolean isWiFiConnected(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager or Wi-Fi entry counts as not connected.
		NetworkInfo wifi = cm == null ? null : cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return wifi != null && wifi.isConnected();
	}

	/**
	 * Switches mobile data off or on to start a new data session. Current Android lets only
	 * privileged apps do this, so every failure is swallowed.
	 */
	public static void setMobileDataEnabled(Context ctx, boolean enabled) {
		try {
			TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			// Looks up a public setDataEnabled(boolean) on the runtime TelephonyManager class. A
			// missing method or a refused call throws, and the catch takes both.
			tm.getClass().getMethod("setDataEnabled", boolean.class).invoke(tm, enabled);
		} catch (Throwable e) {
			// not allowed for this app
		}
	}
}
