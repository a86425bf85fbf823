package com.zing.zalo.zalosdk.core.log;

/** Stand-in for the Zalo SDK's logger (not served): writes to Android's log. */
public class Log {
	public static void i(String tag, String message) {
		android.util.Log.i(tag, message);
	}

	public static void d(String tag, String message) {
		android.util.Log.d(tag, message);
	}
}
