/*
 * Package-private, so only classes in com.zk.metrics can implement it.
 */
package com.zk.metrics;

/**
 * Implemented by any activity which wants to be notified when a shake is detected.
 */
interface SensorActivityListener {
	void onShakenNotStirred();
}
