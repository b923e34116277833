package com.zennolio.mobile.eventbus.event;

import java.lang.reflect.Method;

/**
 * 一个订阅者的一个 onEvent 方法；注销后 active 为 false，排队中的事件不再送达
 */
final class Subscription {

	final Object subscriber;
	final Method method;
	volatile boolean active = true;

	Subscription(Object subscriber, Method method) {
		this.subscriber = subscriber;
		this.method = method;
	}
}
