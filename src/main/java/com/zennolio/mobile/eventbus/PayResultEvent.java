/*
 * Immutable pair of a result code and a message, set once in the constructor and read back through
 * the two getters.
 */
package com.zennolio.mobile.eventbus;

/**
 * 自有平台支付结果事件
 */
public class PayResultEvent {

	private final int code;
	private final String msg;

	public PayResultEvent(int code, String msg) {
		this.code = code;
		this.msg = msg;
	}

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}
}
