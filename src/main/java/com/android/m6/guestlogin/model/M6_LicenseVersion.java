/*
 * Both methods post to the login server address read from the manifest and parse the answer body
 * as one JSON object. update stores every field of the settings answer in FileUtils' store and
 * ignores failures. AgeRestricted turns the answer to the caller's own parameters into one valid
 * or not-valid callback.
 */
package com.android.m6.guestlogin.model;

import android.app.Activity;
import android.content.Context;

import com.android.m6.guestlogin.helper.Constants;
import com.android.m6.guestlogin.listener.M6_AgeRestrictedCompleted;
import com.android.m6.guestlogin.listener.M6_HTTPListener;
import com.android.m6.guestlogin.utils.FileUtils;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/** The login server's settings for this app, and its age check. */
public class M6_LicenseVersion {
	private static final String ACTION_VERSION = "License.version";

	/** Asks the login server for this app's settings; each field of the answer is stored under its own name. */
	public static void update(final Context ctx) {
		// The server receives only do=License.version, os=android and the package name.
		RequestParams params = new RequestParams();
		params.put("do", ACTION_VERSION);
		params.put("os", "android");
		params.put("package", ctx.getPackageName());
		M6_HTTPModel.doPost(Constants.getURL(ctx), params, new M6_HTTPListener() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject settings = new JSONObject(new String(responseBody));
					for (Iterator<String> keys = settings.keys(); keys.hasNext();) {
						String key = keys.next();
						// getString turns numbers to text, so {"age":18} is stored as "18" under
						// the key age. FileUtils.set takes the value before the key.
						FileUtils.set(ctx, settings.getString(key), key);
					}
				} catch (JSONException e) {
					System.out.println("Settings: " + e.getMessage());
				}
			}

			// Network failures are ignored, so settings stored earlier stay in use.
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
			}
		});
	}

	/** Posts the age check (do=Oauth.send); returnCode 1 is valid, else the server's message. */
	public static void AgeRestricted(Activity activity, RequestParams params, final M6_AgeRestrictedCompleted callback) {
		// params is posted unchanged, so the caller supplies every field, including do.
		M6_HTTPModel.doPost(Constants.getURL(activity), params, new M6_HTTPListener() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject answer = new JSONObject(new String(responseBody));
					// A missing returnCode or message throws JSONException and ends in the
					// data-error branch.
					if (answer.getInt("returnCode") == 1) {
						callback.isValid();
					} else {
						callback.isNotValid(answer.getString("message"));
					}
				} catch (JSONException e) {
					callback.isNotValid("Lỗi dữ liệu");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
				callback.isNotValid("Lỗi kết nối mạng");
			}
		});
	}
}
