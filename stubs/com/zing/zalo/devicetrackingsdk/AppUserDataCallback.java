package com.zing.zalo.devicetrackingsdk;

/** Stand-in for the Zalo SDK (not served): the answer to ZaloSDK.submitAppUserData. */
public interface AppUserDataCallback {
	void onResult(int responseCode, String responseMessage);
}
