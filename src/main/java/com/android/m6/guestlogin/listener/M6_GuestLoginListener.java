/*
 * Delivers either the user's ids and session, or an error code with a message.
 */
package com.android.m6.guestlogin.listener;

/** The answer to a session request. */
public interface M6_GuestLoginListener {
	void onResult(String userID, String userName, String sessionID, int isMaping);

	void onError(String errorCode, String msg);
}
