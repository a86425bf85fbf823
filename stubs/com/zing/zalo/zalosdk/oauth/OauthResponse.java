package com.zing.zalo.zalosdk.oauth;

/** Stand-in for the Zalo SDK (not served): the values of one sign-in. */
public class OauthResponse {
	private final long uId;
	private final String oauthCode;
	private final LoginChannel channel;
	private final String socialId;
	private final String facebookAccessToken;
	private final long facebookExpireTime;

	OauthResponse(long uId, String oauthCode, LoginChannel channel, String socialId,
			String facebookAccessToken, long facebookExpireTime) {
		this.uId = uId;
		this.oauthCode = oauthCode;
		this.channel = channel;
		this.socialId = socialId;
		this.facebookAccessToken = facebookAccessToken;
		this.facebookExpireTime = facebookExpireTime;
	}

	public long getuId() {
		return uId;
	}

	public String getOauthCode() {
		return oauthCode;
	}

	public LoginChannel getChannel() {
		return channel;
	}

	public String getSocialId() {
		return socialId;
	}

	public String getFacebookAccessToken() {
		return facebookAccessToken;
	}

	public long getFacebookExpireTime() {
		return facebookExpireTime;
	}
}
