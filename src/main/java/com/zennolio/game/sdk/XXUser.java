/*
 * Contract for user plugins: login, logout, exit, and a check of which of these a plugin supports.
 */
package com.zennolio.game.sdk;

/**
 * 用户插件
 */
public interface XXUser {

	void login();

	void logout();

	void exit();

	boolean isSupportMethod(String method);
}
