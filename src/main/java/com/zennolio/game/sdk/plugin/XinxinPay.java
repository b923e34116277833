/*
 * Lazily creates one shared pay entry point whose init loads the payment plugin from the plugin
 * factory, and whose isSupport and pay delegate to it. Until init runs, isSupport returns false
 * and pay does nothing.
 */
package com.zennolio.game.sdk.plugin;

import android.util.Log;

import com.zennolio.game.sdk.XXPay;
import com.zennolio.game.sdk.XXPayParams;
import com.zennolio.game.sdk.XXPluginFactory;
import com.zennolio.game.sdk.imp.XXSimpleDefaultPay;

public class XinxinPay {

	private static XinxinPay instance;
	
	private XXPay payPlugin;
	
	private XinxinPay() {
		
	}
	
	public static XinxinPay getInstance() {
		if (instance == null) {
			instance = new XinxinPay();
		}
		return instance;
	}
	
	public void init() {
		// 2 = 支付插件类型
		payPlugin = (XXPay)XXPluginFactory.getInstance().initPlugin(2);
		// The fallback leaves payPlugin non-null after init, so later pay calls reach a plugin.
		if (payPlugin == null) {
			payPlugin = new XXSimpleDefaultPay();
		}
	}
	
	public boolean isSupport(String method) {
		if (payPlugin == null) {
			return false;
		}
		
		return payPlugin.isSupportMethod(method);
	}
	
	public void pay(XXPayParams params) {
		if (payPlugin != null) {
			Log.i("xinxin", "\u7b2c\u4e09\u65b9  pay ");
			payPlugin.pay(params);
		}
	}
}
