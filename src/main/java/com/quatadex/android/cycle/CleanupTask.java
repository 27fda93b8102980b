/*
 * Runnable that defers one call to SessionStorage.cleanupFinished until a thread or executor runs
 * it; each run repeats that call.
 */
package com.quatadex.android.cycle;

class CleanupTask implements Runnable {
	final SessionCleaner _owner;
	final SessionStorage storage;

	CleanupTask(SessionCleaner owner, SessionStorage storage) {
		this._owner = owner;
		this.storage = storage;
	}

	@Override
	public void run() {
		this.storage.cleanupFinished();
	}
}
