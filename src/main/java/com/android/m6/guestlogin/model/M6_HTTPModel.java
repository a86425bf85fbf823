/*
 * Thin static wrappers over the loopj AsyncHttpClient; each answer goes to the listener passed in.
 */
package com.android.m6.guestlogin.model;

import com.android.m6.guestlogin.listener.M6_HTTPListener;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

/** The SDK's HTTP requests. */
public class M6_HTTPModel {
	/**
	 * A single client is shared by doPost and doGet, so both use its default timeout.
	 */
	private static final AsyncHttpClient client = new AsyncHttpClient();

	public static void doPost(String url, RequestParams params, M6_HTTPListener listener) {
		client.post(url, params, listener);
	}

	public static void doGet(String url, M6_HTTPListener listener) {
		client.get(url, listener);
	}

	public static void doPostWithTimeOut(int seconds, String url, RequestParams params, M6_HTTPListener listener) {
		// A fresh client is made per call, so this timeout never touches the shared client. For
		// example, seconds 15 becomes 15000 ms.
		AsyncHttpClient timed = new AsyncHttpClient();
		timed.setTimeout(seconds * 1000);
		timed.post(url, params, listener);
	}
}
