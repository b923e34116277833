/*
 * Central singleton that holds the application and current Activity, lazily loaded meta-data, the
 * game's listener, an optional lifecycle callback and the logged-in user. init stores the Activity
 * and creates the user and pay plugins. Login results, whether from a channel record checked by
 * the server or from own-platform login, all end in onAuthResult, which keeps only successful
 * users. Listener callbacks run on the main thread through one Handler, and each lifecycle method
 * is forwarded only when a callback is set.
 */
package com.zennolio.game.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zennolio.game.sdk.plugin.XinxinPay;
import com.zennolio.game.sdk.plugin.XinxinUser;
import com.zennolio.game.sdk.utils.XXHttpUtils;
import com.zennolio.game.sdk.verify.XxUser;
import com.zennolio.gamesdk.net.http.CallBackAdapter;
import com.zennolio.gamesdk.net.http.XxHttpUtils;
import com.zennolio.gamesdk.net.model.LoginReturn;
import com.zennolio.gamesdk.net.status.XxBaseInfo;

/**
 * SDK核心：meta-data、监听、当前用户和Activity生命周期的分发
 */
public class XXSDK {

	private static XXSDK instance;

	/**
	 * Bound to the main Looper when the singleton is built, so runOnMainThread reaches the main
	 * thread from any caller.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private Application application;
	private Activity activity;
	/**
	 * Cached meta-data; it stays null until a context exists.
	 */
	private Bundle sdkParams;
	private XXSDKListener listener;
	private XXActivityCallbackAdapter activityCallback;
	private XxUser user;

	private XXSDK() {
	}

	public static XXSDK getInstance() {
		if (instance == null) {
			instance = new XXSDK();
		}
		return instance;
	}

	public void setApplication(Application application) {
		this.application = application;
	}

	// 应用的meta-data，第一次用到时读取
	public Bundle getSDKParams() {
		// Before setApplication or init there is no context, so this returns null and a later call
		// retries; XXHttpUtils.getMetaData never returns null, so after the first read the cached
		// bundle is reused.
		if (sdkParams == null && getContext() != null) {
			sdkParams = XXHttpUtils.getMetaData(getContext());
		}
		return sdkParams;
	}

	public Context getContext() {
		// The Activity wins over the Application; this returns null only if neither init nor
		// setApplication has run.
		return activity != null ? activity : application;
	}

	public void init(Activity activity) {
		// The Activity is stored before the plugins are created, so plugin constructors that read
		// meta-data, like User's, have a context even without XXApplication.
		this.activity = activity;
		Log.i("xinxin", "XXSDK init");
		// The user plugin is created before the pay plugin; when User is the configured user
		// plugin, this step also initialises Tsdk.
		XinxinUser.getInstance().init();
		XinxinPay.getInstance().init();
	}

	public void setSDKListener(XXSDKListener listener) {
		this.listener = listener;
	}

	public void setActivityCallback(XXActivityCallbackAdapter callback) {
		this.activityCallback = callback;
	}

	public void onResult(final int code, final String msg) {
		Log.i("xinxin", "onResult code : " + code + ", msg : " + msg);
		// The runnable reads listener when it runs, so a listener set after this call but before
		// the post runs still gets the result.
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onResult(code, msg);
				}
			}
		});
	}

	/**
	 * 渠道登录记录交给服务器校验(do=ysdklogin)，得到的账号作为当前用户
	 */
	public void onLoginResult(String channelRecordJson) {
		// Asynchronous: the reply arrives in onNext or onError, and both end in onAuthResult, so
		// the listener hears about success and failure alike.
		XxHttpUtils.getInstance().postBASE_URL()
				.addDo("ysdklogin")
				.addParams("data", channelRecordJson)
				.build()
				.execute(new CallBackAdapter<LoginReturn>(LoginReturn.class) {

					@Override
					protected void onNext(LoginReturn data) {
						XxUser u = new XxUser();
						u.setSuc(true);
						// uid comes as a string, and a non-numeric value makes parseInt throw
						// here.
						u.setUserID(Integer.parseInt(data.getUid()));
						u.setUsername(data.getUname());
						u.setToken(data.getSessionid());
						// Stores the server session globally, just as XxLoginControl does after
						// account login.
						XxBaseInfo.gSessionObj = data;
						onAuthResult(u);
					}

					@Override
					protected void onError(int code, String msg) {
						Log.e("xinxin", "ysdklogin fail : " + code + ", " + msg);
						// A fresh XxUser has suc false, so onAuthResult clears the current user
						// and passes that failed user to the listener.
						onAuthResult(new XxUser());
					}
				});
	}

	public void onAuthResult(final XxUser user) {
		// 只保留登录成功的用户
		this.user = user != null && user.isSuc() ? user : null;
		// The listener receives the argument as given, even a failed user or null, while getUser
		// reflects only successful logins.
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onAuthResult(user);
				}
			}
		});
	}

	public XxUser getUser() {
		return user;
	}

	/**
	 * Clears only the stored user; the listener is not notified.
	 */
	public void setUserNull() {
		user = null;
	}

	public int getCurrChannel() {
		// A missing or non-numeric XINXIN_CHANNELID gives 0; each call wraps the cached bundle in
		// a new XXSDKParams.
		return new XXSDKParams(getSDKParams()).getInt("XINXIN_CHANNELID");
	}

	public String getAppKey() {
		return new XXSDKParams(getSDKParams()).getString("XINXIN_APP_KEY");
	}

	public void runOnMainThread(Runnable runnable) {
		// The runnable is always posted, even from the main thread, so it runs after the current
		// message rather than at once.
		mainHandler.post(runnable);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This and every lifecycle method below do nothing until setActivityCallback supplies an
		// adapter.
		if (activityCallback != null) {
			activityCallback.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		if (activityCallback != null) {
			activityCallback.onCreate(savedInstanceState);
		}
	}

	public void onStart() {
		if (activityCallback != null) {
			activityCallback.onStart();
		}
	}

	public void onResume() {
		if (activityCallback != null) {
			activityCallback.onResume();
		}
	}

	public void onPause() {
		if (activityCallback != null) {
			activityCallback.onPause();
		}
	}

	public void onStop() {
		if (activityCallback != null) {
			activityCallback.onStop();
		}
	}

	public void onRestart() {
		if (activityCallback != null) {
			activityCallback.onRestart();
		}
	}

	public void onDestroy() {
		if (activityCallback != null) {
			activityCallback.onDestroy();
		}
	}

	public void onNewIntent(Intent intent) {
		if (activityCallback != null) {
			activityCallback.onNewIntent(intent);
		}
	}

	public void onSaveInstanceState(Bundle outState) {
		if (activityCallback != null) {
			activityCallback.onSaveInstanceState(outState);
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
		if (activityCallback != null) {
			activityCallback.onConfigurationChanged(newConfig);
		}
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (activityCallback != null) {
			activityCallback.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		if (activityCallback != null) {
			activityCallback.onWindowFocusChanged(hasFocus);
		}
	}
}
