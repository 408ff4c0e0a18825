/*
 * Keeps the CPU running from an acquire until a release, using a static lock that all callers
 * share.
 */
package com.drarevo.defineezan;

import android.content.Context;
import android.os.PowerManager;

/**
 * Holds one partial wake lock between acquire and release. The members are static, so
 * ScheduledService's instance calls and MainActivity's static calls share the same lock.
 */
public class WakeLocker {

	private static PowerManager.WakeLock wakeLock;

	public WakeLocker() {
	}

	public static void acquire(Context context) {
		// A second acquire drops the earlier lock first, so at most one lock is held.
		if (wakeLock != null)
			wakeLock.release();

		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DefineEzan:WakeLocker");
		wakeLock.acquire();
	}

	public static void release() {
		if (wakeLock != null)
			wakeLock.release();
		// Setting the field to null makes a repeated release do nothing.
		wakeLock = null;
	}
}
