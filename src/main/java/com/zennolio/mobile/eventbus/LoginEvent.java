/*
 * Immutable pair of a login message and a numeric type, both fixed when the event is constructed.
 */
package com.zennolio.mobile.eventbus;

/**
 * 登录事件，type 2 表示一键登录失败
 */
public class LoginEvent {

	private final String msg;
	private final int type;

	public LoginEvent(String msg, int type) {
		this.msg = msg;
		this.type = type;
	}
}
