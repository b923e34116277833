/*
 * Reuses delivery nodes: obtain takes the most recently released node from the pool, or allocates
 * a new one when the pool is empty, and release clears all three fields before pooling the node.
 * The next field links nodes together inside PendingPostQueue.
 */
package com.zennolio.mobile.eventbus.event;

import java.util.ArrayList;
import java.util.List;

/**
 * 排队中的一次投递；用完放回池中复用
 */
final class PendingPost {

	private static final List<PendingPost> pool = new ArrayList<PendingPost>();

	Object event;
	Subscription subscription;
	PendingPost next;

	private PendingPost(Subscription subscription, Object event) {
		this.subscription = subscription;
		this.event = event;
	}

	static PendingPost obtainPendingPost(Subscription subscription, Object event) {
		synchronized (pool) {
			int size = pool.size();
			if (size > 0) {
				PendingPost pendingPost = pool.remove(size - 1);
				pendingPost.subscription = subscription;
				pendingPost.event = event;
				return pendingPost;
			}
		}
		return new PendingPost(subscription, event);
	}

	static void releasePendingPost(PendingPost pendingPost) {
		pendingPost.event = null;
		pendingPost.subscription = null;
		pendingPost.next = null;
		synchronized (pool) {
			// The pool holds at most 1000 nodes; any further released node is left for garbage
			// collection.
			if (pool.size() < 1000) {
				pool.add(pendingPost);
			}
		}
	}
}
