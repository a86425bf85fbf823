package com.sdk.common;

import android.util.Log;

/** Stand-in for the game's native bridge (the game's host, not rebuilt): logs the call. */
public class JniCallback {
	public static void nativePayCallback(boolean success, String orderId, float amount, String transactionId) {
		Log.i("JniCallback", "nativePayCallback " + success + " " + orderId + " " + amount + " " + transactionId);
	}
}
