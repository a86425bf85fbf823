package com.android.m6.guestlogin.listener;

import com.loopj.android.http.AsyncHttpResponseHandler;

/** The answer to a request of M6_HTTPModel, delivered on the thread that made the request. */
public abstract class M6_HTTPListener extends AsyncHttpResponseHandler {
}
