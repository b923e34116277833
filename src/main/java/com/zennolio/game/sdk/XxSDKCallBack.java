/*
 * Callbacks a game passes to initSDK for init, login, pay, logout and exit outcomes; only codes
 * and flags are passed, plus the user on login.
 */
package com.zennolio.game.sdk;

import com.zennolio.game.sdk.verify.XxUser;

/**
 * 游戏接入方的回调
 */
public interface XxSDKCallBack {

	void onInitResult(int code);

	void onLoginResult(XxUser user, boolean isSuccess);

	void onPayResult(int code);

	void onLogoutResult(int code);

	void onExitResult(boolean isExit);
}
