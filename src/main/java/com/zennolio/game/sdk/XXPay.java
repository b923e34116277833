/*
 * Contract for pay plugins: they report which method names they support and carry out a payment.
 */
package com.zennolio.game.sdk;

/**
 * 支付插件
 */
public interface XXPay {

	boolean isSupportMethod(String method);

	void pay(XXPayParams params);
}
