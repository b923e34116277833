/*
 * Creates plugin instances by reflection, using class names read from the app's meta-data through
 * XXSDK. An unknown type, a missing class name or a failed creation is logged and yields null, so
 * callers must handle a null plugin.
 */
package com.zennolio.game.sdk;

import android.text.TextUtils;
import android.util.Log;

/**
 * 按meta-data里配置的类名创建插件：1 = 用户插件，2 = 支付插件
 */
public class XXPluginFactory {

	private static XXPluginFactory instance;

	private XXPluginFactory() {
	}

	/**
	 * Lazily created on the first call, with no locking.
	 */
	public static XXPluginFactory getInstance() {
		if (instance == null) {
			instance = new XXPluginFactory();
		}
		return instance;
	}

	public Object initPlugin(int type) {
		// Any type other than 1 or 2 gives a null key and so skips the meta-data lookup.
		String key = type == 1 ? "XINXIN_USER_PLUGIN" : type == 2 ? "XINXIN_PAY_PLUGIN" : null;
		String className = key == null ? null
				: new XXSDKParams(XXSDK.getInstance().getSDKParams()).getString(key);
		if (TextUtils.isEmpty(className)) {
			Log.w("xinxin", "no plugin of type " + type);
			return null;
		}
		try {
			// The configured class needs a public no-argument constructor, and creating it runs
			// that constructor's side effects, such as User initialising Tsdk.
			return Class.forName(className).newInstance();
		} catch (Exception e) {
			Log.e("xinxin", "init plugin " + className + " fail : " + e);
			return null;
		}
	}
}
