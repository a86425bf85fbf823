package com.zing.zalo.zalosdk.oauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.zing.zalo.devicetrackingsdk.AppUserDataCallback;

import java.util.UUID;

/**
 * Stand-in for the Zalo SDK's sign-in service (not served, not rebuilt). A sign-in answers at once:
 * a user id that stays the same for a channel on this device and a fresh OAuth code.
 */
public enum ZaloSDK {
	Instance;

	private OauthResponse last;
	private int nextError;
	private String nextErrorMessage;
	private Intent lastResult;

	/** A test's own call: the next sign-in answers onAuthenError with this code. */
	public void failNextSignIn(int errorCode, String message) {
		nextError = errorCode;
		nextErrorMessage = message;
	}

	public void authenticate(Activity activity, OAuthCompleteListener listener) {
		signIn(activity, LoginChannel.ZALO, listener);
	}

	public void authenticateWithGuest(Activity activity, OAuthCompleteListener listener) {
		signIn(activity, LoginChannel.GUEST, listener);
	}

	public void authenticateWithFacebook(Activity activity, OAuthCompleteListener listener) {
		signIn(activity, LoginChannel.FACEBOOK, listener);
	}

	public void authenticateWithGooglePlus(Activity activity, OAuthCompleteListener listener) {
		signIn(activity, LoginChannel.GOOGLE, listener);
	}

	/**
	 * Answers at once from made-up values, with no screen or network, unlike the Zalo SDK's
	 * sign-in.
	 */
	void signIn(Context context, LoginChannel channel, OAuthCompleteListener listener) {
		if (nextError != 0) {
			int code = nextError;
			nextError = 0;
			listener.onAuthenError(code, nextErrorMessage);
			return;
		}
		String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		long uId = ((device + channel).hashCode() & 0x7fffffffL) + 1;
		boolean facebook = channel == LoginChannel.FACEBOOK;
		last = new OauthResponse(uId, UUID.randomUUID().toString(), channel,
				channel == LoginChannel.GUEST ? "" : channel.name().toLowerCase() + uId,
				facebook ? "fb-" + UUID.randomUUID() : null,
				facebook ? System.currentTimeMillis() + 60L * 24 * 3600 * 1000 : 0);
		listener.onGetOAuthComplete(last);
	}

	public String getSocialId() {
		return last == null ? "" : last.getSocialId();
	}

	public String getOAuthCode() {
		return last == null ? "" : last.getOauthCode();
	}

	public void unauthenticate() {
		last = null;
	}

	public void submitAppUserData(String appUserId, String loginChannel, String displayName,
			String phoneNumber, AppUserDataCallback callback) {
		// Always answers 0 and sends nothing, where the Zalo SDK submits the data.
		callback.onResult(0, "");
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		// Only keeps the data; the Zalo SDK finishes its sign-in with it.
		lastResult = data;
	}

	/** The last activity result this SDK was handed. */
	public Intent getLastActivityResult() {
		return lastResult;
	}
}
