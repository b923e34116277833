/*
 * Own-platform helper. After registration it logs in with the new account details. For web payment
 * it asks the server for the current order's pay URL and opens it for a result. It registers with
 * EventBus on creation, so a PayResultEvent marks the pay page as closed.
 */
package com.zennolio.gamesdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.zennolio.game.sdk.connect.XxConnectSDK;
import com.zennolio.gamesdk.net.http.CallBackAdapter;
import com.zennolio.gamesdk.net.http.XxHttpUtils;
import com.zennolio.gamesdk.net.model.ShowPopImgData;
import com.zennolio.gamesdk.utils.Constants;
import com.zennolio.mobile.eventbus.PayResultEvent;
import com.zennolio.mobile.eventbus.event.EventBus;

/**
 * 注册后登录，自有平台支付
 */
public class XxControlCenter {

	/**
	 * Request code for the pay page, so its result comes back to the Activity's onActivityResult
	 * under this code.
	 */
	private static final int PAY_REQUEST_CODE = 10032;
	private static XxControlCenter mInstance;

	private XxControlCenter() {
		// Because registration happens in the constructor, events are received only after
		// getInstance has been called once.
		EventBus.getDefault().register(this);
	}

	public static synchronized XxControlCenter getInstance() {
		if (mInstance == null) {
			mInstance = new XxControlCenter();
		}
		return mInstance;
	}

	/**
	 * 注册成功后用新账号登录
	 */
	public void registerSuccess(Activity activity, String uname, String pwd, boolean isRegister) {
		// Passing false means a failed login does not fall back to the login dialog.
		XxLoginControl.getInstance().loginByAccount(activity, uname, pwd, false);
	}

	/**
	 * 自有平台支付：取订单的支付页面地址并打开
	 */
	public void pay(final Activity activity, String payType) {
		// Uses the order id of the pay params XxConnectSDK currently holds.
		XxHttpUtils.getInstance().postBASE_PAY_URL()
				.addDo("payurl")
				.addParams("order", XxConnectSDK.getInstance().getPayParams().getOrderID())
				.addParams("paytype", payType)
				.build()
				.execute(new CallBackAdapter<ShowPopImgData>(ShowPopImgData.class) {
					@Override
					protected void onNext(ShowPopImgData data) {
						Log.i("xinxin", "pay url " + data.getUrl());
						// Both flags are set before the page opens: no pay callback has arrived
						// yet, and the pay dialog counts as showing; onEvent clears the second
						// flag.
						Constants.ISPAYCALLBACK = false;
						Constants.TWPAYDIALOGSHOWING = true;
						// An ACTION_VIEW intent, so the URL opens in whatever app handles it.
						activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(data.getUrl())), PAY_REQUEST_CODE);
					}
				});
	}

	/**
	 * EventBus 后台线程回调：支付结果已处理，支付页面关闭
	 */
	public void onEvent(PayResultEvent event) {
		Log.i("xinxin", "pay result " + event.getCode() + " " + event.getMsg());
		// Only the showing flag is cleared; the code and message are just logged.
		Constants.TWPAYDIALOGSHOWING = false;
	}
}
