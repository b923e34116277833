/*
 * Pairs a subscriber object with one of its onEvent methods; both fields are final and set at
 * construction.
 */
package com.zennolio.mobile.eventbus.event;

import java.lang.reflect.Method;

/**
 * 一个订阅者的一个 onEvent 方法
 */
final class Subscription {

	final Object subscriber;
	final Method method;

	Subscription(Object subscriber, Method method) {
		this.subscriber = subscriber;
		this.method = method;
	}
}
