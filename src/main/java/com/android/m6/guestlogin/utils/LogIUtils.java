/*
 * retrieveKey reads application meta-data afresh on each call and returns text for any stored
 * type, so a numeric entry such as a game id comes back through toString. sendLog sends one
 * af_login event carrying the user id and the social type.
 */
package com.android.m6.guestlogin.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

/** The app's meta-data settings, and the login report. */
public class LogIUtils {
	/** The meta-data value of name in the app's manifest, null when absent. */
	public static String retrieveKey(Context ctx, String name) {
		try {
			Bundle metaData = ctx.getPackageManager()
					.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA).metaData;
			// Bundle.get keeps manifest numbers as numbers, which is why toString is used rather
			// than getString.
			Object value = metaData == null ? null : metaData.get(name);
			return value == null ? null : value.toString();
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** Reports the login to AppsFlyer. */
	public static void sendLog(String userID, String socialType, Context ctx) {
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("af_customer_user_id", userID);
		values.put("social_type", socialType);
		AppsFlyerLib.getInstance().trackEvent(ctx, "af_login", values);
	}
}
