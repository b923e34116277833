/*
 * Fallback pay plugin that supports no method and fails every payment at once.
 */
package com.zennolio.game.sdk.imp;

import android.util.Log;

import com.zennolio.game.sdk.XXPay;
import com.zennolio.game.sdk.XXPayParams;
import com.zennolio.game.sdk.XXSDK;

/**
 * 没有配置支付插件时使用：不支持任何方法，支付直接回调失败
 */
public class XXSimpleDefaultPay implements XXPay {

	@Override
	public boolean isSupportMethod(String method) {
		return false;
	}

	@Override
	public void pay(XXPayParams params) {
		Log.e("xinxin", "no pay plugin, pay fail : " + params);
		// Reports code 11 through XXSDK, the same failure code QueryReqTask uses when its balance
		// check fails.
		XXSDK.getInstance().onResult(11, "pay not supported");
	}
}
