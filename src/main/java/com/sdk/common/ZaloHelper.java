/*
 * Wraps Zalo SDK login. login signs out of any current session, then starts authentication for the
 * chosen channel on the shared game activity. The host must forward its activity results to
 * onActivityResult so the SDK can finish the flow.
 */
package com.sdk.common;

import android.content.Intent;
import android.util.Log;

import com.zing.zalo.zalosdk.oauth.LoginChannel;
import com.zing.zalo.zalosdk.oauth.OAuthCompleteListener;
import com.zing.zalo.zalosdk.oauth.OauthResponse;
import com.zing.zalo.zalosdk.oauth.ZaloSDK;

public class ZaloHelper extends BaseActivity{
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		ZaloSDK.Instance.onActivityResult(_gameActivity, requestCode, resultCode, data);
	}
	
	public static void login(final LoginChannel type) {
		login(type, null);
	}
	/**
	 * The channel is matched by its toString name. ZINGME and unknown names start nothing, so the
	 * listener is never called for them.
	 */
	public static void login(final LoginChannel type, OAuthCompleteListener listener) {
		
		//logout
		ZaloSDK.Instance.unauthenticate();
				
		String login_type = type.toString();
		Log.i("ZaloHelper", login_type);
		// Without a caller listener the default one is used, which only logs.
		OAuthCompleteListener olistener = listener==null?mListener:listener;
		if("FACEBOOK".equals(login_type)){
			Log.i("ZaloHelper", "authenticateWithFacebook");
			ZaloSDK.Instance.authenticateWithFacebook(_gameActivity, olistener);
		}else if("GUEST".equals(login_type)){
			Log.i("ZaloHelper", "authenticateWithGuest");
			ZaloSDK.Instance.authenticateWithGuest(_gameActivity, olistener);
		}else if("GOOGLE".equals(login_type)){
			Log.i("ZaloHelper", "authenticateWithGooglePlus");
			ZaloSDK.Instance.authenticateWithGooglePlus(_gameActivity, olistener);
		}else if("ZINGME".equals(login_type)){

		}			
	}
	
	/**
	 * Default listener: logs the social id, user id and channel on success, and the message on
	 * error.
	 */
	private static OAuthCompleteListener mListener = new OAuthCompleteListener() {
		
		@Override
		public void onGetOAuthComplete(OauthResponse response) {
			final String socialId = response.getSocialId();
			final long buid = response.getuId();
			final LoginChannel lastLoginType = response.getChannel();
			
			Log.i("ZaloHelper", socialId);
			Log.i("ZaloHelper", Long.toString(buid));
			Log.i("ZaloHelper", lastLoginType.toString());
			
		}
		
		@Override
		public void onAuthenError(int errorCode, String message) {
			Log.i("ZaloHelper", message);
		}
	};
}
