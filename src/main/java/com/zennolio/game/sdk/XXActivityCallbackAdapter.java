/*
 * Empty lifecycle hooks that XXSDK forwards Activity events to. A channel subclasses this,
 * overrides only the events it needs, and registers it with XXSDK.setActivityCallback.
 */
package com.zennolio.game.sdk;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * Activity生命周期回调，默认什么都不做，渠道按需覆盖
 */
public class XXActivityCallbackAdapter {

	/**
	 * Like every hook here, this does nothing unless a subclass overrides it.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onStart() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onRestart() {
	}

	public void onDestroy() {
	}

	public void onNewIntent(Intent intent) {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onConfigurationChanged(Configuration newConfig) {
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}

	public void onWindowFocusChanged(boolean hasFocus) {
	}
}
