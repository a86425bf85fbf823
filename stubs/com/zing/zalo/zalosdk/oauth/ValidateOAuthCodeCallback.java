package com.zing.zalo.zalosdk.oauth;

/** Stand-in for the Zalo SDK (not served): the answer to an OAuth code check. */
public interface ValidateOAuthCodeCallback {
	void onValidateComplete(boolean isValidated, int errorCode, long userId, String oauthCode);
}
