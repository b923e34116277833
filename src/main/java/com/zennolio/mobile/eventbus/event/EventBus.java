/*
 * Delivers posted objects to subscriber methods named onEvent, which are found by reflection.
 * register records each public, one-argument, non-static onEvent under its exact parameter class.
 * post looks up only the event's exact class, so a superclass or interface of the event never
 * matches, and hands each subscription to backgroundPoster.enqueue; invokeSubscriber is the
 * delivery step that takes a PendingPost. The map is guarded by this object's monitor, while each
 * subscription list is copy-on-write, so post can walk a list outside the lock while register adds
 * to it.
 */
package com.zennolio.mobile.eventbus.event;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 简单事件总线：订阅者的 public void onEvent(SomeEvent e) 按事件的类匹配，
 * 事件依次在 BackgroundPoster 的后台线程送达，涉及 UI 的订阅者需自行切回主线程
 */
public class EventBus {

	/**
	 * Volatile, so the double-checked locking in getDefault never hands another thread a partly
	 * built instance.
	 */
	private static volatile EventBus defaultInstance;

	private final Map<Class<?>, List<Subscription>> subscriptionsByEventType = new HashMap<Class<?>, List<Subscription>>();
	private final ExecutorService executorService = Executors.newCachedThreadPool();
	private final BackgroundPoster backgroundPoster = new BackgroundPoster(this);

	public static EventBus getDefault() {
		if (defaultInstance == null) {
			synchronized (EventBus.class) {
				if (defaultInstance == null) {
					defaultInstance = new EventBus();
				}
			}
		}
		return defaultInstance;
	}

	public synchronized void register(Object subscriber) {
		// getMethods returns only public methods, including inherited ones, so an onEvent that is
		// not public is never registered.
		for (Method method : subscriber.getClass().getMethods()) {
			if (!"onEvent".equals(method.getName()) || method.getParameterTypes().length != 1
					|| Modifier.isStatic(method.getModifiers())) {
				continue;
			}
			// 订阅者的类可能不是 public，反射调用前放开访问
			method.setAccessible(true);
			Class<?> eventType = method.getParameterTypes()[0];
			List<Subscription> subscriptions = subscriptionsByEventType.get(eventType);
			if (subscriptions == null) {
				subscriptions = new CopyOnWriteArrayList<Subscription>();
				subscriptionsByEventType.put(eventType, subscriptions);
			}
			boolean registered = false;
			for (Subscription subscription : subscriptions) {
				// The duplicate check uses the identity of the subscriber plus equality of the
				// method, so registering the same object twice adds nothing, while two equal but
				// distinct objects are both kept.
				registered |= subscription.subscriber == subscriber && subscription.method.equals(method);
			}
			if (!registered) {
				subscriptions.add(new Subscription(subscriber, method));
			}
		}
	}

	public void post(Object event) {
		List<Subscription> subscriptions;
		synchronized (this) {
			subscriptions = subscriptionsByEventType.get(event.getClass());
		}
		if (subscriptions == null || subscriptions.isEmpty()) {
			Log.d("Event", "no subscriber for " + event.getClass().getName());
			return;
		}
		for (Subscription subscription : subscriptions) {
			backgroundPoster.enqueue(subscription, event);
		}
	}

	ExecutorService getExecutorService() {
		return executorService;
	}

	void invokeSubscriber(PendingPost pendingPost) {
		Subscription subscription = pendingPost.subscription;
		Object event = pendingPost.event;
		// The post goes back to the pool, which nulls its fields, before the call is made, so the
		// subscription and event are copied out first.
		PendingPost.releasePendingPost(pendingPost);
		try {
			subscription.method.invoke(subscription.subscriber, event);
		} catch (InvocationTargetException e) {
			Log.e("Event", "subscriber " + subscription.subscriber.getClass() + " threw", e.getCause());
		} catch (IllegalAccessException e) {
			Log.e("Event", "cannot invoke " + subscription.method, e);
		}
	}
}
