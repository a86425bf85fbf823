/*
 * Each method reads one named meta-data entry from the app's manifest through
 * LogIUtils.retrieveKey on every call, with no caching, so a missing entry reaches the caller as
 * null. The three String fields are plain key names and involve no lookup.
 */
package com.android.m6.guestlogin.helper;

import android.content.Context;

import com.android.m6.guestlogin.utils.LogIUtils;

/** Storage keys, and the settings a game gives in its manifest's meta-data. */
public class Constants {
	public static final String LOGIN_CHANNEL = "login_channel";
	public static final String AGE_VALIDATION = "age_validation";
	public static final String KEY_DISPLAY_NAME = "displayName";

	/** The game's login server. */
	public static String getURL(Context ctx) {
		return LogIUtils.retrieveKey(ctx, "m6_login_url");
	}

	/**
	 * Returns the raw meta-data text; ZLSocialManagement URL-encodes it as the app_id query value.
	 */
	public static String ZALO_APP_ID(Context ctx) {
		return LogIUtils.retrieveKey(ctx, "zalo_app_id");
	}

	/** Zalo's OAuth access-token address. */
	public static String ZALO_OAUTH_URL(Context ctx) {
		return LogIUtils.retrieveKey(ctx, "zalo_oauth_url");
	}

	/** The preferences that keep the last social login. */
	public static String SOCIAL_LOGIN(Context ctx) {
		return LogIUtils.retrieveKey(ctx, "social_login");
	}

	public static String GAMEID(Context ctx) {
		return LogIUtils.retrieveKey(ctx, "game_id");
	}

	/**
	 * PaymentCallback appends this value last among the values it signs for a billing request.
	 */
	public static String SECRETKEY_PAYMENT(Context ctx) {
		return LogIUtils.retrieveKey(ctx, "secretkey_payment");
	}

	public static String PRIVATE_KEY_1(Context ctx) {
		return LogIUtils.retrieveKey(ctx, "zalo_private_key");
	}

	public static String WALLET_BALANCE(Context ctx) {
		return LogIUtils.retrieveKey(ctx, "wallet_balance_url");
	}

	/**
	 * PaymentCallback reads this through the application context before each billing post.
	 */
	public static String WALLET_BILLING(Context ctx) {
		return LogIUtils.retrieveKey(ctx, "wallet_billing_url");
	}

	public static String WALLET_MEMCACHE(Context ctx) {
		return LogIUtils.retrieveKey(ctx, "wallet_memcache_url");
	}
}
