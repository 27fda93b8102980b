/*
 * Creates threads at minimum priority, each named SessionCleaner.TAG, and returns them unstarted
 * for the caller to start, so every cleanup thread carries the same name.
 */
package com.quatadex.android.cycle;

import java.util.concurrent.ThreadFactory;

class PriorityThreadFactory implements ThreadFactory {
	final SessionCleaner _owner;

	PriorityThreadFactory(SessionCleaner owner) {
		this._owner = owner;
	}

	@Override
	public Thread newThread(Runnable r) {
		Thread th = new Thread(r);
		th.setPriority(Thread.MIN_PRIORITY);
		th.setName(SessionCleaner.TAG);
		return th;
	}
}
