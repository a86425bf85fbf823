package com.zing.zalo.zalosdk.oauth;

/** Stand-in for the Zalo SDK (not served): the channels a player signs in with. */
public enum LoginChannel {
	GUEST, ZALO, FACEBOOK, GOOGLE, ZINGME
}
