/*
 * Connects a game to one of two login and payment paths: a third-party channel SDK reached through
 * XXSDK, XinxinUser and XinxinPay, or an own platform reached through XxLoginControl and
 * XxControlCenter. initSDK must run first: it loads app and channel values into the global
 * XxBaseInfo fields, registers mSDKListener and asks the server which login path to use. From then
 * on isTanwan picks every branch, using the channel id and that server answer. Both paths report
 * back as numeric codes to mSDKListener.onResult, which passes them on to the game's
 * XxSDKCallBack. A payment first creates an order on a background task, then asks the server for a
 * pay switch that picks the path, while Activity lifecycle calls are forwarded to XXSDK.
 */
package com.zennolio.game.sdk.connect;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.zennolio.game.sdk.XXPayParams;
import com.zennolio.game.sdk.XXSDK;
import com.zennolio.game.sdk.XXSDKListener;
import com.zennolio.game.sdk.XxSDKCallBack;
import com.zennolio.game.sdk.order.XXOrder;
import com.zennolio.game.sdk.order.XXOrderUtils;
import com.zennolio.game.sdk.plugin.XinxinPay;
import com.zennolio.game.sdk.plugin.XinxinUser;
import com.zennolio.game.sdk.utils.XXHttpUtils;
import com.zennolio.game.sdk.verify.XxUser;
import com.zennolio.gamesdk.XxControlCenter;
import com.zennolio.gamesdk.XxLoginControl;
import com.zennolio.gamesdk.base.CommonFunctionUtils;
import com.zennolio.gamesdk.dialog.XxNoticeBeforeLoginDialog;
import com.zennolio.gamesdk.floatView.XxFloatView;
import com.zennolio.gamesdk.net.http.CallBackAdapter;
import com.zennolio.gamesdk.net.http.Callback;
import com.zennolio.gamesdk.net.http.XxHttpUtils;
import com.zennolio.gamesdk.net.model.BaseData;
import com.zennolio.gamesdk.net.model.ChackAccountUpgradeBean;
import com.zennolio.gamesdk.net.model.LoginReturn;
import com.zennolio.gamesdk.net.model.PaySwtichBean;
import com.zennolio.gamesdk.net.model.ShowPopImgData;
import com.zennolio.gamesdk.net.model.WxPlatform;
import com.zennolio.gamesdk.net.service.SystemService;
import com.zennolio.gamesdk.net.status.XxBaseInfo;
import com.zennolio.gamesdk.net.utilss.MD5;
import com.zennolio.gamesdk.statistics.util.ToastUtils;
import com.zennolio.gamesdk.statistics.util.Util;
import com.zennolio.gamesdk.utils.Constants;
import com.zennolio.gamesdk.utils.SPUtils;
import com.zennolio.gamesdk.utils.SystemUtil;
import com.zennolio.gamesdk.utils.XinxinManage;
import com.zennolio.gamesdk.widget.XxLoadingDialog;
import com.zennolio.logreport.LogReportUtils;
import com.zennolio.mobile.eventbus.PayResultEvent;
import com.zennolio.mobile.eventbus.event.EventBus;

public class XxConnectSDK {

	/**
	 * Set by sdkPay while an OrderTask is running and cleared in its onPostExecute, so a second
	 * order can't start until the first one has finished, whether it succeeded or failed.
	 */
	private boolean isGetOreder;
	/**
	 * Set when sdkLogin is called before the login type is known; the success handler in
	 * getLoginType then calls sdkLogin again and clears it.
	 */
	private boolean isLoginAfter;
	private final String TWPLATFORM = "1";
	private final String THIRDPLATFORM = "0";
	private final String TAG = getClass().toString();
	// 第三方平台是0，自有平台是1
	private String mLoginPlatformFlag = THIRDPLATFORM;
	private static XxConnectSDK mInstance;
	/**
	 * Only the getLoginType callbacks set this; until it is true, sdkLogin makes no login decision
	 * and re-queries instead.
	 */
	private boolean isGetLoginType = false;
	/**
	 * Static and set only in initSDK; mSDKListener reads it for every result, so initSDK must run
	 * before any result code can arrive.
	 */
	private static XxSDKCallBack mSDKCallBack;
	private boolean firstInstall;
	// 最大充值金额
	private final int mMaxPrice=10000;
	public XxConnectSDK() {
		isGetOreder = false;
		isGetLoginType=false;
		isLoginAfter=false;
	}

	/**
	 * 单例
	 * 
	 * @return 返回SDK链接对象
	 */
	public static XxConnectSDK getInstance() {
		// The first call creates the instance and later calls return the same one, so the flags
		// and pay params in this class are shared by all callers.
		if (null == mInstance) {
			mInstance = new XxConnectSDK();
		}
		return mInstance;
	}

	/**
	 * 初始化
	 * 
	 * @param activity
	 *            当前activity
	 * @param sdkCallBack
	 *            回调
	 */
	public void initSDK(Activity activity, Bundle savedInstanceState,
			XxSDKCallBack sdkCallBack) {
		Log.e("nova", "研发 initSDK");
		Log.e("nova", "activity ： "+ activity);
		// Must come first, because activateReport and getLoginType read the app id, channel id and
		// IMEI that it writes into XxBaseInfo.
		setAppInfo(activity);
// 向自己服务器提交初始化事件
		XinxinManage.getInstance().activateGame(activity);
		mSDKCallBack = sdkCallBack;
		// The listener is registered before XXSDK.init so that results raised during channel
		// initialisation reach it.
		XXSDK.getInstance().setSDKListener(mSDKListener);

		// 这里走本地内购第三方渠道sdk
		if (!isTanwan()) {
			// On the first initSDK call mLoginPlatformFlag is still "0", so this choice rests on
			// the channel id alone; for example, a channel id of "67" skips channel
			// initialisation.
			XXSDK.getInstance().init(activity);
		}

		// 首次安装时上报激活
		firstInstall = (Boolean) SPUtils.get(activity, "firstInstallation",
				true);
		// A missing preference defaults to true, so a fresh install reads true; the flag is stored
		// as false before the report is sent, so the report goes out once per install even if the
		// request fails.
		if (firstInstall) {
			SPUtils.put(activity, "firstInstallation", false);
			firstInstall = false;
			activateReport();
		}

		// 获取登录的渠道类型
		getLoginType(activity);
		// Forwards the saved state to XXSDK as part of initialisation, because the game's onCreate
		// has already happened by the time initSDK is called.
		onCreate(savedInstanceState);
		LogReportUtils.getDefault().initLogReport(activity,savedInstanceState);

	}

	// 是否走自有平台
	public boolean isTanwan() {
		// Returns true for channel ids "1" or "67" no matter what the server said; any other
		// channel becomes own-platform only after getLoginType has stored "1" in
		// mLoginPlatformFlag.
		if (XxBaseInfo.gChannelId.equals("1")
				|| XxBaseInfo.gChannelId.equals("67")
				|| mLoginPlatformFlag.equals(TWPLATFORM)) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * 调用登录接口
	 * 
	 * @param activity
	 */
	public void sdkLogin(final Activity activity) {
		// When the login type has not arrived yet, the request is recorded in isLoginAfter and the
		// type is fetched again; the success handler then replays this call.
		if (!isGetLoginType) {
			SystemService.getInstance().upInfoToServerThread(TAG,
					"getlogin type fail");
			isLoginAfter=true;
			getLoginType(activity);
			return;
		}
		// 自有平台
		if (isTanwan()) {
			Log.e("nova", "nova登录");
			tanwanLogin(activity);
		} else {
			Log.e("nova", "第三方平台登录");
			XinxinUser.getInstance().login();
		}

	}

	/**
	 * 调用登出接口
	 * 
	 * @param activity
	 */
	public void sdkLogout(final Activity activity) {
		Log.i("nova", "logout");
		// 第三方渠道登出
		if (!isTanwan()) {
			XinxinUser.getInstance().logout();
		} else {
			// 游戏内部登出
			Log.i("nova", "logout game inner");
			XxLoadingDialog.showDialogForLoading(activity, "正在注销", true);
			// Own-platform logout: after the server accepts "unlogin", code 8 goes through XXSDK
			// to mSDKListener, which clears the user and informs the game, and the user is then
			// cleared again here.
			XxHttpUtils.getInstance().postBASE_URL().addDo("unlogin").build()
					.execute(new CallBackAdapter<LoginReturn>(LoginReturn.class) {

						@Override
						protected void onNext(LoginReturn data) {
							XXSDK.getInstance().onResult(8,
									"logout success");
							setUserInfoNull();
						}
					});
		}

	}

	/**
	 * 调用支付接口
	 * 
	 * @param activity
	 * @param payParams
	 */

	private XXPayParams mPayParams;

	public void sdkPay(final Activity activity, XXPayParams payParams) {
		mPayParams = payParams;
		Log.d("nova", "TWPayParams=sdkPay=" + payParams.toString());
		// A call made while an order is pending only shows a toast; the stored params are still
		// replaced by the newer ones.
		if (!isGetOreder) {
			isGetOreder = true;
			// payParams here is the same object just stored in mPayParams, which doInBackground
			// reads.
			new OrderTask(activity).execute(payParams);
		} else {
			ToastUtils.toastShow(activity, "订单获取中，请勿重复下单");
		}
	}

	/**
	 * 下单的异步类
	 * 
	 */
	class OrderTask extends AsyncTask<XXPayParams, Void, XXOrder> {

		private Activity activity;

		public OrderTask(Activity activity) {
			super();
			this.activity = activity;
		}

		@Override
		protected XXOrder doInBackground(XXPayParams... params) {
			// Runs on a background thread; a null order means creation failed, and onPostExecute
			// treats it that way.
			return XXOrderUtils.getOrder(activity, mPayParams);
		}

		@Override
		protected void onPostExecute(XXOrder result) {
			// Cleared before the branch, so a failed order can be retried right away.
			isGetOreder = false;
			Log.d("nova", "==");
			XxLoadingDialog.cancelDialogForLoading();
			if (result == null) {
				ToastUtils.toastShow(activity, "下单失败，请重试");
			} else {
				LogReportUtils.getDefault().onOrderReport(mPayParams);
				// Both the order report and the pay step use mPayParams, the params of the latest
				// sdkPay call.
				XxConnectSDK.this.onGetOrder(activity, mPayParams, result);

			}
		}

		@Override
		protected void onPreExecute() {
			XxLoadingDialog.showDialogForLoading(activity, "正在下单，请稍后", false);
		}
	}

	/**
	 * 
	 * 调用支付接口
	 * @param activity
	 * @param payParams
	 */
	public void onGetOrder(Activity activity, final XXPayParams payParams,XXOrder mXXOrder){
		// Copies the server order id and extension into the params, so the later channel or
		// own-platform pay request carries them.
		if (mXXOrder != null) {
			payParams.setOrderID(mXXOrder.getOrder());
			payParams.setExtension(mXXOrder.getExtension());
			// When called from onPostExecute this is already the main thread, so doPay runs
			// immediately; from any other thread it is posted to the main thread.
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					doPay(activity, payParams);
				}
			});
		}
	}
/**
 * Activity---OnActivityResult，就走这里
 * @param requestCode
 * @param resultCode
 * @param data
 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// 自有平台支付的回调
		payActivityResult(requestCode, resultCode, data);

		// 第三方支付的回调
		XXSDK.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		XXSDK.getInstance().onConfigurationChanged(newConfig);
	}

	public void onCreate(Bundle savedInstanceState) {
		XXSDK.getInstance().onCreate(savedInstanceState);
	}

	/**
	 * Removes the floating view before passing destroy on to the channel SDK.
	 */
	public void onDestroy() {
		XxFloatView.getInstance().onDestroyFloatView();
		XXSDK.getInstance().onDestroy();
	}

	public void onNewIntent(Intent intent) {
		XXSDK.getInstance().onNewIntent(intent);
	}

	public void onPause() {
		XXSDK.getInstance().onPause();
		// Besides forwarding the call, pause and resume also mark the log-report session.
		LogReportUtils.getDefault().onPauseReport();
	}

	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		XXSDK.getInstance().onRequestPermissionsResult(requestCode, permissions,
				grantResults);
	}

	public void onRestart() {
		XXSDK.getInstance().onRestart();
	}

	public void onResume() {
		XXSDK.getInstance().onResume();
		LogReportUtils.getDefault().onResumeReport();
	}

	public void onSaveInstanceState(Bundle outState) {
		XXSDK.getInstance().onSaveInstanceState(outState);
	}

	public void onStart() {
		XXSDK.getInstance().onStart();
	}
	
	public void onStop() {
		XXSDK.getInstance().onStop();
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		XXSDK.getInstance().onWindowFocusChanged(hasFocus);
	}

	public void sdkExit(final Activity activity) {
		Log.i("nova", "exit");
		// 自有平台不支持渠道退出时直接回调退出
		if (!isTanwan() || isSupportExit()) {
			Log.i("nova", "isSupportExit");
			XinxinUser.getInstance().exit();
		} else {
			Log.i("nova", "onResultExit");
			XXSDK.getInstance().onResult(34, "exit success");
		}
	}
/**
 * 渠道SDKlistene接口
 */
	private XXSDKListener mSDKListener = new XXSDKListener() {

		@Override
		public void onAuthResult(XxUser xxUser) {
			// On success the user is handed to the game, then own-platform accounts get an upgrade
			// check, and an announcement query follows on either path.
			if (xxUser.isSuc()) {
				mSDKCallBack.onLoginResult(xxUser, true);
				// 自有平台检查账号是否需要升级
				if (isTanwan()) {
					XxConnectSDK.this.chackAccountUpgrade();
				}
				XxConnectSDK.this.startAnnouncementDia();
			} else {
				mSDKCallBack.onLoginResult(null, false);
				SystemService.getInstance().upErrorToServerThread(TAG,
						"onAuthResult(final XinxinUToken authResult) get Token fail !");
			}
		}

		/**
		 * 第三方平台或者自有平台回调的返回值
		 */
		@Override
		public void onResult(int resultCode, String msg) {
			Log.i("nova", "code : " + resultCode + ",message : " + msg);
			// 自有平台已处理过的支付回调不再重复处理
			if (isTanwanPayCallBack(resultCode)) {
				return;
			}
			Log.i("nova", "code : " + resultCode + ",message1 : " + msg);
			switch (resultCode) {
			case 1:
			case 2:
				mSDKCallBack.onInitResult(resultCode);
				break;
			// Logout: clears the auto-login preference, the floating view and the user before
			// telling the game.
			case 8:
				// 设置全局变量
				if (XxBaseInfo.gContext != null) {
					SPUtils.put(XxBaseInfo.gContext, "isautologin", false);
				}
				// 销毁悬浮窗
				XxFloatView.getInstance().onDestroyFloatView();
				// 整个sdk中的user设置为null
				setUserInfoNull();
				mSDKCallBack.onLogoutResult(resultCode);
				break;
			case 10:
			case 11:
			case 33:
				// Set before forwarding, so isTanwanPayCallBack sees it for the next pay code.
				Constants.ISPAYCALLBACK = true;
				mSDKCallBack.onPayResult(resultCode);
				break;
			case 34:
				// An exception thrown by the game's exit handler is caught and logged here and
				// doesn't reach the caller of onResult.
				try {
					// 游戏内部关闭
					mSDKCallBack.onExitResult(true);
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("nova", "退出异常");
				}
				break;
			default:
				break;
			}
		}
	};
	// 重置XXSDK中的用户信息
	private void setUserInfoNull() {
		// 设置User中对象为null
		if (null != XXSDK.getInstance().getUser()) {
			XXSDK.getInstance().getUser().setExtension(null);
			XXSDK.getInstance().getUser().setSdkUserID(null);
			XXSDK.getInstance().getUser().setSdkUsername(null);
			XXSDK.getInstance().getUser().setSuc(false);
			XXSDK.getInstance().getUser().setToken(null);
			XXSDK.getInstance().getUser().setUserID(0);
			XXSDK.getInstance().getUser().setUsername(null);
			XXSDK.getInstance().setUserNull();
		}
	}

	/**
	 * Example: on the own platform, code 33 while ISPAYCALLBACK is true returns true and the
	 * listener stops; on a channel path this always returns false.
	 */
	private boolean isTanwanPayCallBack(int resultCode) {
		if (isTanwan()
				&& (resultCode == 10 || resultCode == 33 || resultCode == 11)) {
			return Constants.ISPAYCALLBACK;
		}
		return false;
	}

	private boolean isSupportExit() {
		if (!isTanwan()) {
			return XinxinUser.getInstance().isSupport("exit");
		} else {
			return false;
		}
	}

	private void setAppInfo(Activity activity) {
		CommonFunctionUtils.getVersionCode(activity);

		XxBaseInfo.gAppId = XXHttpUtils.getIntFromMateData(activity, "XINXIN_GAME_ID") + "";

		XxBaseInfo.gAppKey = XXHttpUtils.getStringFromMateData(activity, "XINXIN_APP_KEY");
		XxBaseInfo.gContext = activity;
		// A metadata channel id of 0 becomes "67", which isTanwan treats as own platform.
		XxBaseInfo.gChannelId = XXHttpUtils.getIntFromMateData(activity, "XINXIN_CHANNELID") == 0 ? "67"
				: (XXHttpUtils.getIntFromMateData(activity, "XINXIN_CHANNELID") + "");

		// The session is cleared on every init; chackAccountUpgrade later reads its uid, so it
		// relies on login having set it.
		XxBaseInfo.gSessionObj = null;
		XxBaseInfo.gVersion = CommonFunctionUtils.getVersion(activity);
		XxBaseInfo.gIMEI = SystemUtil.getDeviceId(activity);

		Log.i("nova", "gAppId " + XxBaseInfo.gAppId);
		// 不输出密钥内容
		Log.i("nova", "gAppKey " + (TextUtils.isEmpty(XxBaseInfo.gAppKey) ? "empty" : "loaded"));
		Log.i("nova", "gChannelId " + XxBaseInfo.gChannelId);
		Log.i("nova", "gIMEI " + XxBaseInfo.gIMEI);

	}

	public XXPayParams getPayParams() {
		return mPayParams;
	}

	private void tanwanLogin(Activity activity) {
		XxLoginControl.getInstance().login(activity, false, "");
	}

	public void activateReport() {
		// Sends a one-time activation report with the app id, IMEI and device model; the reply is
		// only logged.
		XxHttpUtils.getInstance().post()
				.url("http://poster.sdkhost.example/face/tj.php")
				.addParams("gid", XxBaseInfo.gAppId)
				.addParams("aid", "")
				.addParams("sid", "")
				.addParams("type", "1")
				.addParams("step", "3")
				.addParams("rand", "")
				.addParams("cplaceid", "")
				.addParams("referer", "")
				.addParams("ref", "")
				.addParams("imei",  XxBaseInfo.gIMEI)
				.addParams("model", SystemUtil.getSystemModel())
				.addParams("os", "android")
				.addParams("uid", "")
				.build()
				.execute(new Callback<BaseData>(BaseData.class) {

					@Override
					protected void onError(int errCode, String msg) {
						Log.e("nova", "activateReport onError： " + msg);
					}

					@Override
					protected void onNext(BaseData data) {
						Log.e("nova", "activateReport onNext： " + data);
					}
				});
	}

	protected void chackAccountUpgrade() {
		// Called only after a successful own-platform login; it stores the returned state in
		// XxBaseInfo.isHaveAccountUpgrade for other code to read.
		XxHttpUtils.getInstance().postBASE_URL()
				.addDo("accountUp")
				.addParams("type","1")
				.addParams("phpsessid", XXSDK.getInstance().getUser().getToken())
				.addParams("uid", XxBaseInfo.gSessionObj.getUid())
				.build()
				.execute(new Callback<ChackAccountUpgradeBean>(ChackAccountUpgradeBean.class) {

					@Override
					protected void onError(int errCode, String msg) {
						Log.e("nova", "chackAccountUpgrade onError： " + msg);
					}

					@Override
					protected void onNext(ChackAccountUpgradeBean data) {
						Log.e("nova", "chackAccountUpgrade onNext： " + data.getState());
						XxBaseInfo.isHaveAccountUpgrade=data.getState();
					}
				});
	}

	/**
	 * 支付，根据服务器返回的支付开关决定使用自有平台支付还是第三方平台支付
	 * 
	 * @param activity
	 * @param xxPayParams
	 */
	private void doPay(final Activity activity, final XXPayParams xxPayParams) {
		// 请求支付开关，自有平台支付还是第三方支付
		long time = System.currentTimeMillis() / 1000;
		// The signature is the MD5 of the app key followed by the time in seconds; for example,
		// key "k" at time 100 is signed as MD5 of "k100".
		String sign = MD5.getMD5String(XxBaseInfo.gAppKey + time);
		XxHttpUtils.getInstance().post()
				.url("http://face.sdkhost.example/mpsw/lyZt.php")
				.addDo("pay")
				.addParams("json", "1")
				.addParams("appid", XxBaseInfo.gAppId)
				.addParams("platform",  XxBaseInfo.gChannelId)
				.addParams("time", time + "")
				.addParams("sign", sign)
				.addParams("version", XxBaseInfo.gVersion)
		        .addParams("agent_id",   CommonFunctionUtils.getAgentId(activity))
				.addParams("site_id",   CommonFunctionUtils.getSiteId(activity))
				.addParams("uname", "1")
				.build()
				.execute(new CallBackAdapter<PaySwtichBean>(PaySwtichBean.class) {

					@Override
					protected void onError(int ret, String message) {
						ToastUtils.toastShow(activity, message);
					}

					@Override
					protected void onNext(final PaySwtichBean data) {
						Log.i("nova", "PaySwtichBean: " + data.getPlatform());
						// The limit is checked only after the server replies: a price of 10000
						// passes and 10001 is rejected. Any platform value other than "0" is
						// passed on unchanged as the own-platform pay type.
						if (xxPayParams.getPrice() > mMaxPrice) {
							ToastUtils.toastShow(activity, "充值金额过大，请重新选择");
						} else if (!"0".equals(data.getPlatform())) {// 自有平台支付
							tanwanPay(activity, data.getPlatform());
						} else {
							// 第三方平台支付
							XinxinPay.getInstance().pay(xxPayParams);
						}
					}
				});
	}

	/**
	 * 充值 特定渠道
	 */
	private void tanwanPay(Activity activity, String payType) {
		XxControlCenter.getInstance().pay(activity, payType);
	}

	/**
	 * 支付接口回调
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	private void payActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("nova", "requestCode : " + requestCode + " resultCode = " + resultCode + data);

		// Handles results only while the own pay dialog is marked as showing and the channel id is
		// "1"; otherwise only the XXSDK forwarding in onActivityResult applies.
		if (Constants.TWPAYDIALOGSHOWING
				&& XxBaseInfo.gChannelId.equals("1")) {
			// 根据支付充值回调结果发送回调事件
			if (data == null) {
				Log.i("nova", "data == null");
				return;
			}
			String info = "";
			// Reads the "resultCode" extra and falls back to "pay_result" when that one is empty.
			String respCode = data.getStringExtra("resultCode");
			Log.i("nova", "requestCode : " + requestCode);
			Log.i("nova", "resultCode : " + resultCode);
			Log.i("nova", "respCode : " + respCode);
			if (TextUtils.isEmpty(respCode)) {
				respCode = data.getStringExtra("pay_result");

			}

			// "success" in any case sends 10; "cancel", an empty value or exactly "NOTPAY" sends
			// 33; "fail" sends 11; any other value sends no code, and the event below is posted
			// with empty info.
			if (!TextUtils.isEmpty(respCode)
					&& respCode.equalsIgnoreCase("success")) {
				info = "支付成功";
				XXSDK.getInstance().onResult(10,
						"pay success");
			} else if ((!TextUtils.isEmpty(respCode) && respCode
					.equalsIgnoreCase("cancel"))
					|| TextUtils.isEmpty(respCode)
					|| respCode.equals("NOTPAY")) {
				XXSDK.getInstance().onResult(33,
						"pay cancel");
				info = "支付取消";
			} else if (!TextUtils.isEmpty(respCode)
					&& respCode.equalsIgnoreCase("fail")) {
				XXSDK.getInstance().onResult(11,
						"pay fail");
				info = "支付失败";
			}
			// Posted for every non-null result, so subscribers see even unmatched responses.
			EventBus.getDefault().post(
					new PayResultEvent(10032, info));
		}
	}

	private void startAnnouncementDia() {
		// 请求服务器，判断是否需要显示公告.
				XxHttpUtils.getInstance()
						.postBASE_URL()
						.addDo("news")
						.addParams(
								"device_id",
								Util.getDeviceParams(XXSDK.getInstance()
										.getContext()))
						.build()
						.execute(	new CallBackAdapter<ShowPopImgData>(ShowPopImgData.class) {

									@Override
									protected void onNext(ShowPopImgData data) {
										// Only a show value of 1 opens the dialog, which uses
										// XxBaseInfo.gContext from setAppInfo as the Activity.
										if (data.getShow() == 1) {
											new XxNoticeBeforeLoginDialog().
											show(((Activity)XxBaseInfo.gContext).getFragmentManager(), data.getUrl());
										}
									}

								
								});

	}

	private void getLoginType(final Activity activity) {
		long time = System.currentTimeMillis() / 1000;
		// The signature is the MD5 of app id, then time, then channel id; for example, app id "5",
		// time 100 and channel "67" sign "510067". The two overWrite calls put these values in
		// place of the defaults.
		String sign = MD5.getMD5String(XxBaseInfo.gAppId+time+XxBaseInfo.gChannelId);
		XxHttpUtils.getInstance().post()
				.url("http://face.sdkhost.example/mpsw/lyZt.php")
				.addDo("login")
				.overWriteSign(sign)
				.overWriteTime(time+"")
				.addParams("json","1")
				.addParams("platform", XxBaseInfo.gChannelId)
				.build()
				.execute(new CallBackAdapter<WxPlatform>(WxPlatform.class) {

					@Override
					protected void onError(int ret, String message) {
						Log.i("nova","getLoginType"+message+"ret"+ret);
						// Leaving the flag false makes the next sdkLogin ask again.
						XxConnectSDK.this.isGetLoginType = false;
						ToastUtils.toastShow(activity, message);
						
					}
					
					@Override
					protected void onNext(WxPlatform data) {
						// 0走原渠道，1走自有平台
						//初始化在这里走
						XxConnectSDK.this.isGetLoginType = true;
						// Any value other than "1" means a third-party login unless the channel id
						// alone already selects the own platform.
						mLoginPlatformFlag = data.getPlatform();
						Log.i("nova","mLoginPlatformFlag is "+mLoginPlatformFlag);
						
						if(mLoginPlatformFlag.equals(TWPLATFORM)||XxConnectSDK.this.isTanwan()){
							// On the own platform init success is sent here as code 1; on the
							// channel path the channel SDK reports init itself.
							XXSDK.getInstance().onResult(1, "init success");
							Log.i("nova","mLoginPlatformFlag is nova , invoke init onresult");
						}else {
							Log.i("nova","mLoginPlatformFlag is THIRD_PLATFORM , don't invoke init onresult, invoked by com.a.b.c.a.User");
						}
						// Replays a login that was requested before this answer arrived.
						if(XxConnectSDK.this.isLoginAfter){
							XxConnectSDK.this.sdkLogin(activity);
							XxConnectSDK.this.isLoginAfter=false;
						}
					}

				});
	}
}
