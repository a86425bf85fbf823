package com.zing.zalo.zalosdk.oauth;

/**
 * Stand-in for the Zalo SDK (not served): the answer to a sign-in. The response form hands on to
 * the form with the user id, the OAuth code and the channel's name.
 */
public class OAuthCompleteListener {
	public void onGetOAuthComplete(OauthResponse response) {
		onGetOAuthComplete(response.getuId(), response.getOauthCode(), response.getChannel().name());
	}

	public void onGetOAuthComplete(long uId, String oauthCode, String channel) {
	}

	public void onAuthenError(int errorCode, String message) {
	}
}
