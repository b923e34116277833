/*
 * Game-side listener that XXSDK calls on the main thread with login results and coded results.
 */
package com.zennolio.game.sdk;

import com.zennolio.game.sdk.verify.XxUser;

public interface XXSDKListener {

	void onAuthResult(XxUser user);

	void onResult(int code, String msg);
}
