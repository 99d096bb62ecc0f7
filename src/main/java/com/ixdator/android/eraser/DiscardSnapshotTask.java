/*
 * Drops a history snapshot in two steps: the cache entry goes on the thread that builds the task,
 * and the PNG file goes later on a background thread.
 */
package com.ixdator.android.eraser;

import android.os.AsyncTask;

/**
 * Forgets a snapshot: drops it from the cache at once and deletes its file in the background.
 */
class DiscardSnapshotTask extends AsyncTask<Void, Void, Void> {

	private final EraserActivity activity;
	private final String key;

	DiscardSnapshotTask(EraserActivity activity, String key) {
		this.activity = activity;
		this.key = key;
		// Removing here, before execute, means no later click can still find the snapshot cached.
		activity.bitmapCache.remove(key);
	}

	@Override
	protected Void doInBackground(Void... params) {
		HistoryStore.getSnapshotFile(activity, key).delete();
		return null;
	}
}
