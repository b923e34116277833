/*
 * Runs queued event deliveries on the EventBus executor with at most one worker at a time. enqueue
 * adds a pending post and starts the worker only if none is running. run drains the queue, waiting
 * up to a second for more posts, then clears the flag and returns.
 */
package com.zennolio.mobile.eventbus.event;

import android.util.Log;

final class BackgroundPoster implements Runnable {

	private final PendingPostQueue queue ;
	private final EventBus eventBus ;
	/**
	 * Read and set under the lock, so an enqueue racing the worker's exit either restarts it or is
	 * drained by it.
	 */
	private volatile boolean executorRunning ;

	BackgroundPoster(EventBus eventBus) {
		this.eventBus = eventBus;
		this.queue = new PendingPostQueue();
	}

	public void enqueue(Subscription subscription, Object event) {
		PendingPost pendingPost = PendingPost.obtainPendingPost(subscription, event);
		synchronized (this) {
			queue.enqueue(pendingPost);
			if (!executorRunning) {
				executorRunning = true;
				eventBus.getExecutorService().execute(this);
			}
		}
	}

	@Override
	public void run() {
		try {
			while (true) {
				PendingPost pendingPost = queue.poll(1000);
				if (pendingPost == null) {
					synchronized (this) {
						// Check again, this time in synchronized
						pendingPost = queue.poll();
						if (pendingPost == null) {
							executorRunning = false;
							return;
						}
					}
				}
				eventBus.invokeSubscriber(pendingPost);
			}
		}  catch (InterruptedException e) {
			Log.w("Event", Thread.currentThread().getName() + " was interruppted", e);
			executorRunning = false;
		}
	}
	
}
