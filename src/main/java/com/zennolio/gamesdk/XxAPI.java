/*
 * Singleton facade for the game: init, login, logout, pay and exit, plus every Activity lifecycle
 * event, pass unchanged to XxConnectSDK's singleton. The game calls initSDK from its Activity with
 * an XxSDKCallBack. Lifecycle events reach XxConnectSDK only if that Activity forwards them
 * through these methods.
 */
package com.zennolio.gamesdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.zennolio.game.sdk.XXPayParams;
import com.zennolio.game.sdk.XxSDKCallBack;
import com.zennolio.game.sdk.connect.XxConnectSDK;

/**
 * 游戏接入的入口，各调用转给 XxConnectSDK
 */
public class XxAPI {

	/**
	 * Lazily created on the first getInstance call, with no locking.
	 */
	private static XxAPI mInstance;
	// 游戏设置的屏幕方向
	private int mScreenOrientation;

	public static XxAPI getInstance() {
		if (mInstance == null) {
			mInstance = new XxAPI();
		}
		return mInstance;
	}

	public void setScreenOrientation(int orientation) {
		mScreenOrientation = orientation;
	}

	/**
	 * savedInstanceState is passed through as received, which is null on a first launch.
	 */
	public void initSDK(Activity activity, Bundle savedInstanceState, XxSDKCallBack sdkCallBack) {
		XxConnectSDK.getInstance().initSDK(activity, savedInstanceState, sdkCallBack);
	}

	public void login(Activity activity) {
		XxConnectSDK.getInstance().sdkLogin(activity);
	}

	public void logout(Activity activity) {
		XxConnectSDK.getInstance().sdkLogout(activity);
	}

	/**
	 * payParams go to XxConnectSDK as given, with no copy or check made here.
	 */
	public void pay(Activity activity, XXPayParams payParams) {
		XxConnectSDK.getInstance().sdkPay(activity, payParams);
	}

	public void exit(Activity activity) {
		XxConnectSDK.getInstance().sdkExit(activity);
	}

	/**
	 * Activity results, such as the one from the pay page XxControlCenter opens, reach the SDK
	 * only through this call.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		XxConnectSDK.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		XxConnectSDK.getInstance().onConfigurationChanged(newConfig);
	}

	public void onDestroy() {
		XxConnectSDK.getInstance().onDestroy();
	}

	public void onNewIntent(Intent intent) {
		XxConnectSDK.getInstance().onNewIntent(intent);
	}

	public void onPause() {
		XxConnectSDK.getInstance().onPause();
	}

	public void onRestart() {
		XxConnectSDK.getInstance().onRestart();
	}

	public void onResume() {
		XxConnectSDK.getInstance().onResume();
	}

	public void onSaveInstanceState(Bundle outState) {
		XxConnectSDK.getInstance().onSaveInstanceState(outState);
	}

	public void onStart() {
		XxConnectSDK.getInstance().onStart();
	}

	public void onStop() {
		XxConnectSDK.getInstance().onStop();
	}

	/**
	 * Like the other lifecycle methods here, this does nothing by itself, and if the Activity
	 * omits the call, XxConnectSDK never sees the event.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		XxConnectSDK.getInstance().onWindowFocusChanged(hasFocus);
	}
}
