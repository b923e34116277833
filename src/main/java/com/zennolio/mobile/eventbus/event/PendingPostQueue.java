/*
 * Singly linked FIFO built on PendingPost.next, with head and tail pointers. Every method
 * synchronizes on the queue, and enqueue's notifyAll wakes any thread waiting in the timed poll.
 */
package com.zennolio.mobile.eventbus.event;

/**
 * 先进先出的投递队列，poll(maxMillis) 在队列为空时最多等待 maxMillis 毫秒
 */
final class PendingPostQueue {

	private PendingPost head;
	private PendingPost tail;

	synchronized void enqueue(PendingPost pendingPost) {
		if (pendingPost == null) {
			throw new NullPointerException("null cannot be enqueued");
		}
		if (tail != null) {
			tail.next = pendingPost;
			tail = pendingPost;
		} else {
			head = tail = pendingPost;
		}
		notifyAll();
	}

	synchronized PendingPost poll() {
		PendingPost pendingPost = head;
		if (head != null) {
			head = head.next;
			if (head == null) {
				tail = null;
			}
			// Detaching next keeps the removed node from still pointing into the queue.
			pendingPost.next = null;
		}
		return pendingPost;
	}

	synchronized PendingPost poll(int maxMillis) throws InterruptedException {
		if (head == null) {
			wait(maxMillis);
		}
		return poll();
	}
}
