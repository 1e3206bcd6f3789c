/*
 * Logs a throwable and its stack trace under tag HmSdk.
 */
package com.jay.sdk.hm.utils;

import android.util.Log;

public class HMLog {
	public static void printStackTrace(Throwable e) {
		Log.e("HmSdk", e.toString(), e);
	}
}
