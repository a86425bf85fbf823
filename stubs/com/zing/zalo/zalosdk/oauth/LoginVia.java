package com.zing.zalo.zalosdk.oauth;

/** Stand-in for the Zalo SDK (not served): how a Zalo sign-in is made. */
public enum LoginVia {
	APP_OR_WEB
}
