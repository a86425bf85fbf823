/*
 * Builds a UUID whose high half comes from the hash of six Build fields and whose low half comes
 * from the hash of the Android id. The same device gives the same id across installs while both
 * inputs stay the same.
 */
package com.android.m6.guestlogin.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.UUID;

/** A device id made from the build's fields and the Android id. */
public class DevicesIDUtils {
	public static String getUniquePsuedoID(Context ctx) {
		String build = Build.BOARD + Build.BRAND + Build.DEVICE + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT;
		String androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		// String.valueOf turns a null Android id into "null", so hashing never throws.
		return new UUID(build.hashCode(), String.valueOf(androidId).hashCode()).toString();
	}
}
