package org.cocos2dx.lib;

import android.app.Activity;

/** Stand-in for the Cocos2d-x engine's activity (the game's host, not rebuilt): runOnGLThread runs the task at once. */
public class Cocos2dxActivity extends Activity {
	public void runOnGLThread(Runnable runnable) {
		// Runs on the caller's thread before returning, unlike Cocos2d-x, which queues the task to
		// run later on the GL render thread.
		runnable.run();
	}
}
