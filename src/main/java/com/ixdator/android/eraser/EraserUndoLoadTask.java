/*
 * Runs when a history button needs a snapshot the cache no longer holds. The file is decoded off
 * the main thread, put back in the cache under its key, and then the same button is clicked again
 * through the activity's onClick.
 */
package com.ixdator.android.eraser;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.Button;

/**
 * Loads an eraser snapshot that the cache has let go back from its file, caches it, and then
 * clicks the button again, which now finds the snapshot cached: undo here, redo or the extractor's
 * undo and redo in the subclasses.
 */
class EraserUndoLoadTask extends AsyncTask<Void, Void, Bitmap> {

	private final EraserActivity activity;
	private final String key;
	private final Button button;

	/**
	 * Defaults to undoButton; the subclasses pass the redo button or an extractor button instead.
	 */
	EraserUndoLoadTask(EraserActivity activity, String key) {
		this(activity, key, activity.undoButton);
	}

	EraserUndoLoadTask(EraserActivity activity, String key, Button button) {
		this.activity = activity;
		this.key = key;
		this.button = button;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		return HistoryStore.decodeSnapshot(HistoryStore.getSnapshotFile(activity, key));
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// The put comes before the click, so the repeated click finds the snapshot in the cache.
		activity.bitmapCache.put(key, bitmap);
		activity.onClick(button);
	}
}
