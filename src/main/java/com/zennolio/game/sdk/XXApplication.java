/*
 * Application subclass that hands itself to XXSDK at startup, so a context exists before any
 * Activity.
 */
package com.zennolio.game.sdk;

import android.app.Application;

public class XXApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// 先交给SDK，Activity的onCreate里就能读到meta-data
		XXSDK.getInstance().setApplication(this);
	}
}
