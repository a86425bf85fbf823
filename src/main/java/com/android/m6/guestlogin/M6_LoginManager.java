/*
 * Records a game's login listener, starts a request for fresh settings from the login server and
 * opens LoginActivity, in that order. The settings request runs asynchronously, so the screen may
 * open before its answer is stored.
 */
package com.android.m6.guestlogin;

import android.app.Activity;
import android.content.Intent;

import com.android.m6.guestlogin.model.M6_LicenseVersion;
import com.android.m6.guestlogin.ui.LoginActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The start of the login screen: a game registers its listener and opens LoginActivity, which tells
 * every observer of a successful login.
 */
public class M6_LoginManager {
	public static final List<OnLoginListener> observers = new ArrayList<OnLoginListener>();

	public interface OnLoginListener {
		void onLoginSuccessful(String userID, String userName, String sessionID, String socialType,
				String fbData, String oauthToken, String socialID);
	}

	public static void login(Activity activity, OnLoginListener listener) {
		// The check uses equals, so calling login twice with the same listener still leaves one
		// entry.
		if (!observers.contains(listener)) {
			observers.add(listener);
		}
		M6_LicenseVersion.update(activity);
		activity.startActivity(new Intent(activity, LoginActivity.class));
	}
}
