/*
 * Wraps one private SharedPreferences file named m6_guestlogin for all SDK values. It also reads
 * from a second file whose name comes from the manifest's social_login entry. Writes commit
 * synchronously, and the setters take the value before the key.
 */
package com.android.m6.guestlogin.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.m6.guestlogin.helper.Constants;

import org.json.JSONException;
import org.json.JSONObject;

/** The SDK's key-value store. */
public class FileUtils {
	private static final String STORE = "m6_guestlogin";
	private static final String FB_DATA = "fb_data";
	private static final String SOCIAL_ID = "social_id";

	private static SharedPreferences store(Context ctx) {
		return ctx.getSharedPreferences(STORE, Context.MODE_PRIVATE);
	}

	/** Returns whether the value was written. */
	public static boolean set(Context ctx, String value, String key) {
		// commit writes to disk on the calling thread and returns false if that write fails.
		return store(ctx).edit().putString(key, value).commit();
	}

	/** "" for a missing key. */
	public static String get(Context ctx, String key) {
		// A missing key and a stored empty string look the same here; checkKeyExist tells them
		// apart.
		return store(ctx).getString(key, "");
	}

	public static boolean checkKeyExist(Context ctx, String key) {
		return store(ctx).contains(key);
	}

	public static void remove(Context ctx, String key) {
		store(ctx).edit().remove(key).commit();
	}

	/**
	 * Uses the same store and argument order as set, but drops the write's result.
	 */
	public static void storeSes(Context ctx, String value, String key) {
		set(ctx, value, key);
	}

	public static String getSes(Context ctx, String key) {
		return get(ctx, key);
	}

	/** Keeps the Facebook token and its expiry time as JSON. */
	public static void saveFbData(Context ctx, String token, long expireTime) {
		try {
			set(ctx, new JSONObject().put("token", token).put("expireTime", expireTime).toString(), FB_DATA);
		} catch (JSONException e) {
			System.out.println("saveFbData: " + e.getMessage());
		}
	}

	public static String getFbData(Context ctx) {
		return get(ctx, FB_DATA);
	}

	public static void saveSocialID(Context ctx, String socialID) {
		set(ctx, socialID, SOCIAL_ID);
	}

	public static String getsocialID(Context ctx) {
		return get(ctx, SOCIAL_ID);
	}

	/** What the last social login stored under key, null when absent. */
	public static String getLastestSupport(Context ctx, String key) {
		// Reads a different preferences file from the rest of this class, and this class never
		// writes to that file.
		return ctx.getSharedPreferences(Constants.SOCIAL_LOGIN(ctx), Context.MODE_PRIVATE).getString(key, null);
	}
}
