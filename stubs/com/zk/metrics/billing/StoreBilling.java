/*
 * Stand-in for the app store's billing service, which can't be had here. It completes no
 * purchase: it answers "not purchased" unless a test has called setPurchased itself.
 */
package com.zk.metrics.billing;

import android.content.Context;

public class StoreBilling {

	private static volatile boolean purchased = false;

	/** Asks the store to buy the product; true only when the purchase completed. */
	public static boolean purchase(Context context, String productId) {
		return purchased;
	}

	/** For tests only. */
	public static void setPurchased(boolean value) {
		purchased = value;
	}
}
