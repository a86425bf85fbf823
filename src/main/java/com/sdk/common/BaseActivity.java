/*
 * Each onCreate overwrites the static field after the Cocos2d-x setup, so it holds the most
 * recently created activity; nothing here clears it.
 */
package com.sdk.common;

import android.app.Activity;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

/** The base of the game's activity: keeps it, once created, for the static helpers. */
public class BaseActivity extends Cocos2dxActivity {
	protected static Activity _gameActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_gameActivity = this;
	}
}
