/*
 * Holds the user plugin created from meta-data and forwards login, logout and exit to it. init
 * must run first, and XXSDK.init does this. Until then, or when no plugin is configured, every
 * call is logged and dropped, and isSupport returns false.
 */
package com.zennolio.game.sdk.plugin;

import android.util.Log;

import com.zennolio.game.sdk.XXPluginFactory;
import com.zennolio.game.sdk.XXUser;

public class XinxinUser {

	private static XinxinUser instance;

	private XXUser userPlugin;

	private XinxinUser() {

	}

	public static XinxinUser getInstance() {
		if (instance == null) {
			instance = new XinxinUser();
		}
		return instance;
	}

	/**
	 * The cast throws ClassCastException if the configured class does not implement XXUser, and a
	 * null result leaves the plugin unset; calling init again replaces the plugin with a new
	 * instance.
	 */
	public void init() {
		// 1 = 用户插件类型
		userPlugin = (XXUser) XXPluginFactory.getInstance().initPlugin(1);
	}

	public boolean isSupport(String method) {
		// With no plugin, no method counts as supported.
		if (userPlugin == null) {
			return false;
		}
		return userPlugin.isSupportMethod(method);
	}

	public void login() {
		if (userPlugin == null) {
			Log.e("xinxin", "user plugin not inited, login dropped");
			return;
		}
		userPlugin.login();
	}

	public void logout() {
		if (userPlugin == null) {
			Log.e("xinxin", "user plugin not inited, logout dropped");
			return;
		}
		userPlugin.logout();
	}

	public void exit() {
		if (userPlugin == null) {
			Log.e("xinxin", "user plugin not inited, exit dropped");
			return;
		}
		userPlugin.exit();
	}
}
