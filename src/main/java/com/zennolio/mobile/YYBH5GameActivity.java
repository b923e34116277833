/*
 * Hosts a browser-based game in a full-screen WebView and runs it through a game SDK singleton.
 * onCreate sets up the window and views, then starts the SDK right away or only once runtime
 * permissions come back granted. The SDK's init callback schedules a login one second later. A
 * successful login loads a query string of user and device values into the WebView, and a failed
 * one shows a retry dialog. The ready page covers the WebView until the page reports it has
 * finished loading, and most lifecycle events are passed on to the SDK.
 */
package com.zennolio.mobile;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.a.b.c.a.Tsdk;
import com.xinixn.h5.game.R;
import com.zennolio.game.sdk.XXSDK;
import com.zennolio.game.sdk.XxSDKCallBack;
import com.zennolio.game.sdk.verify.XxUser;
import com.zennolio.gamesdk.XxAPI;
import com.zennolio.gamesdk.base.CommonFunctionUtils;
import com.zennolio.gamesdk.dialog.XxCommomDialog;
import com.zennolio.gamesdk.net.status.XxBaseInfo;
import com.zennolio.gamesdk.statistics.util.ToastUtils;
import com.zennolio.mobile.webview.YYBH5Webview;
import com.zennolio.mobile.webview.callback.WebViewLoadProcess;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class YYBH5GameActivity extends Activity {
	private YYBH5Webview mWebView;
	/**
	 * Stays visible until the WebView's load callback hides it, and is shown again after a logout.
	 */
	private RelativeLayout mReadyPage;
	/**
	 * Checked at startup; only the entries not yet granted go into mPermissionList and get
	 * requested.
	 */
	private String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission
			.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
	private List<String> mPermissionList = new ArrayList<>();
	/**
	 * Kept as a field so the dialog's own click listener can dismiss it.
	 */
	private XxCommomDialog reloginDialog;

	/**
	 * Rebuilds the list from scratch, so calling it again leaves no duplicates; requestPermissons
	 * relies on it having run first.
	 */
	private void checkNeedPermissionState() {
		mPermissionList.clear();
		for (int i = 0; i < permissions.length; i++) {
			if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
				mPermissionList.add(permissions[i]);
			}
		}
	}

	/**
	 * A one-shot Timer fires after 1000 ms, runs StartGame on the UI thread and then cancels
	 * itself so its thread ends.
	 */
	private void delaylogin() {
		Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				YYBH5GameActivity.this.runOnUiThread(new StartGame());
				timer.cancel();
			}
		};
		timer.schedule(task, 1000);
	}

	private void initSDK(final Bundle savedInstanceState) {
		// The SDK orientation is fixed to portrait before init, whatever setOrientation applied to
		// the activity.
		XxAPI.getInstance().setScreenOrientation(Configuration.ORIENTATION_PORTRAIT);
		XxAPI.getInstance().initSDK(YYBH5GameActivity.this, savedInstanceState, new XxSDKCallBack() {
			@Override
			public void onExitResult(boolean flag) {
				// The flag is ignored and the same dialog is always built; the positive button
				// only closes it.
				AlertDialog.Builder builder = new AlertDialog.Builder(YYBH5GameActivity.this);
				builder.setTitle("退出游戏？");
				builder.setCancelable(true);
				builder.setPositiveButton("继续游戏", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				builder.setNeutralButton("退出游戏", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						System.exit(0);
						YYBH5GameActivity.this.finish();
					}
				});
				builder.show();
			}

			@Override
			public void onInitResult(int statusCode) {
				Log.i("GameShell", "init success");
				// Login is scheduled for any statusCode value.
				delaylogin();
			}

			@Override
			public void onLoginResult(XxUser user, boolean flag) {
				if (flag) {
					// The username is URI-encoded and every other value is appended as is, so a
					// name "a b" gives "uname=a%20b", and logotype is left empty.
					String gameUrl = "appid=" + XxBaseInfo.gAppId + "&uname=" + Uri.encode(user.getUsername()) + "&uid=" + user
							.getUserID() + "&sessionid=" + user.getToken() + "&version=" + XxBaseInfo.gVersion +
							"&os=android&imei=" + XxBaseInfo
							.gIMEI + "&agent_id=" + CommonFunctionUtils.getAgentId(XxBaseInfo.gContext) + "&site_id=" +
							CommonFunctionUtils.getSiteId(XxBaseInfo.gContext) + "&logotype=";
					// The session token is part of the URL, so the URL itself is not logged
					Log.i("GameShell", "gameUrl is ready");
					mWebView.loadurl(gameUrl);
				} else {
					loginfail();
				}
			}

			@Override
			public void onLogoutResult(int statusCode) {
				// Only this status code is handled: the WebView is blanked, the ready page shown
				// and a fresh login started.
				if (statusCode == 8) {
					Log.i("GameShell", "onLogoutResult success");
					mReadyPage.setVisibility(View.VISIBLE);
					mWebView.loadUrl("about:blank");
					mReadyPage.setVisibility(View.VISIBLE);
					XxAPI.getInstance().login(YYBH5GameActivity.this);
				}
			}

			@Override
			public void onPayResult(int statusCode) {
				// Status codes not listed here produce no toast or log.
				switch (statusCode) {
					case 10:
						ToastUtils.toastShow(YYBH5GameActivity.this, "支付成功");
						Log.i("GameShell", "支付成功");
						break;
					case 33:
						ToastUtils.toastShow(YYBH5GameActivity.this, "支付取消");
						Log.i("GameShell", "支付取消");
						break;
					case 11:
						ToastUtils.toastShow(YYBH5GameActivity.this, "支付失败");
						Log.i("GameShell", "支付失败");
						break;
				}
			}
		});
	}

	private void loginfail() {
		// The dialog cannot be cancelled, so the user must press its button, which retries login
		// and dismisses the dialog.
		reloginDialog = new XxCommomDialog("网络请求超时", "点击确定重新登陆", true, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				XxAPI.getInstance().login(YYBH5GameActivity.this);
				reloginDialog.dismiss();
			}
		});
		reloginDialog.setCancelable(false);
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.add(reloginDialog, this.getClass().getSimpleName());
		// commitAllowingStateLoss lets the dialog be added even after the activity state has been
		// saved, where a plain commit would throw.
		transaction.commitAllowingStateLoss();
	}

	private void requestPermissons(Bundle savedInstanceState) {
		if (mPermissionList.isEmpty()) {
			initSDK(savedInstanceState);
		} else {
			// Request code 1 is the value onRequestPermissionsResult matches.
			ActivityCompat.requestPermissions(this, mPermissionList.toArray(new String[mPermissionList.size()]), 1);
		}
	}

	private void setOrientation() {
		// The orientation comes from the SDK's parameters under H5GAME_ORIENTATION and is applied
		// before any view is created.
		String orientation = XXSDK.getInstance().getSDKParams().getString("H5GAME_ORIENTATION");
		OrientationManager orientationManager = new OrientationManager();
		orientationManager.setOrientation(this, orientation);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		XxAPI.getInstance().onActivityResult(requestCode, resultCode, data);
		Log.d("GameShell", "onActivityResult" + this.getClass().getName());
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		XxAPI.getInstance().exit(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only landscape and portrait swap the backgrounds; any other orientation value leaves
		// them unchanged.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.i("GameShell", "ORIENTATION_LANDSCAPE");
			mReadyPage.setBackgroundResource(R.drawable.h5background_land);
			mWebView.setBackgroundResource(R.drawable.h5background_land);
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			Log.i("GameShell", "ORIENTATION_PORTRAIT");
			mReadyPage.setBackgroundResource(R.drawable.h5background);
			mWebView.setBackgroundResource(R.drawable.h5background);
		}
		XxAPI.getInstance().onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setOrientation();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager
				.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams
				.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.game_yyb);
		mReadyPage = (RelativeLayout) findViewById(R.id.xx_homepage_readypage);
		mWebView = (YYBH5Webview) findViewById(R.id.xx_game_webview);
		// When the game page finishes loading, the WebView is shown and the ready page removed.
		mWebView.setCallback(new WebViewLoadProcess() {
			@Override
			public void onLoadFinish() {
				mWebView.setVisibility(View.VISIBLE);
				mReadyPage.setVisibility(View.GONE);
			}
		});

		// Runtime permissions exist only from API 23; on older versions they are granted at
		// install, so the SDK starts at once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Log.i("GameShell", "Build.VERSION.SDK_INT >= Build.VERSION_CODES.M");
			checkNeedPermissionState();
			requestPermissons(savedInstanceState);
		} else {
			Log.i("GameShell", "Build.VERSION.SDK_INT < Build.VERSION_CODES.M");
			initSDK(savedInstanceState);
		}

		mReadyPage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the ready page calls Tsdk's login.
				Tsdk.getInstance().login();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mWebView.onDestroy();
		XxAPI.getInstance().onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the Back key here, so the default handling and onBackPressed do
		// not run for it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {                                                                        //响应返回键
			Log.i("PlayStudio", "onkeydown");
			XxAPI.getInstance().exit(this);
			return true;
		} else {// If it wasn't the Back key, bubble up to the default
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		XxAPI.getInstance().onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		XxAPI.getInstance().onPause();
	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 1:
				boolean allGranted = true;
				// The scan stops at the first denial, so the toast is shown only once.
				for (int i = 0; i < grantResults.length; i++) {
					if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
						Toast.makeText(this, "请前往设置权限界面批准权限再重启游戏", Toast.LENGTH_LONG).show();
						allGranted = false;
						break;
					}
				}
				// Initialize only once, after every requested permission was granted
				if (allGranted && grantResults.length > 0) {
					// The saved Bundle is not available here, so null is passed; an empty
					// grantResults, as in a cancelled request, starts nothing.
					initSDK(null);
				}
				break;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		XxAPI.getInstance().onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		XxAPI.getInstance().onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		XxAPI.getInstance().onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		XxAPI.getInstance().onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		XxAPI.getInstance().onStop();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		XxAPI.getInstance().onWindowFocusChanged(hasFocus);
	}

	/**
	 * Posted to the UI thread by delaylogin, so the SDK login always starts on the main thread.
	 */
	class StartGame implements Runnable {
		@Override
		public void run() {
			XxAPI.getInstance().login(YYBH5GameActivity.this);
		}
	}
}
