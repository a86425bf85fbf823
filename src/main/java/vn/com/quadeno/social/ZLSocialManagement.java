/*
 * Builds a GET address from the manifest's Zalo OAuth address plus a URL-encoded app_id and code.
 * It reports either the token from the JSON answer or a failure, and passes uID back unchanged.
 */
package vn.com.quadeno.social;

import android.app.Activity;

import com.android.m6.guestlogin.helper.Constants;
import com.android.m6.guestlogin.listener.M6_HTTPListener;
import com.android.m6.guestlogin.model.M6_HTTPModel;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** Trades a Zalo OAuth code for an access token at Zalo's OAuth address. */
public class ZLSocialManagement {
	public interface onGetAccessTokenCompleted {
		void onComplete(long uID, String accessToken);

		void onFailure();
	}

	public void GetAccesToken(Activity activity, final long uID, String oauthCode,
			final onGetAccessTokenCompleted callback) throws UnsupportedEncodingException {
		String url = Constants.ZALO_OAUTH_URL(activity) + "?app_id="
				+ URLEncoder.encode(String.valueOf(Constants.ZALO_APP_ID(activity)), "UTF-8")
				+ "&code=" + URLEncoder.encode(oauthCode, "UTF-8");
		M6_HTTPModel.doGet(url, new M6_HTTPListener() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String accessToken;
				try {
					// Only access_token is read; a non-JSON body and a missing field both lead to
					// onFailure.
					accessToken = new JSONObject(new String(responseBody)).getString("access_token");
				} catch (JSONException e) {
					callback.onFailure();
					return;
				}
				callback.onComplete(uID, accessToken);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
				callback.onFailure();
			}
		});
	}
}
