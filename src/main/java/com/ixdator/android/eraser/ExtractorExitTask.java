/*
 * Trims the extractor history back to its blank first entry in three phases. onPreExecute changes
 * the lists, the cache and the marker canvas on the main thread. doInBackground deletes the files,
 * and onPostExecute refreshes the buttons and the view.
 */
package com.ixdator.android.eraser;

import android.graphics.PorterDuff;
import android.os.AsyncTask;

import java.util.ArrayList;

/**
 * Discards the markers on leaving the extractor: only the oldest marker snapshot, the blank one,
 * stays in the history; the others leave the cache at once and their files go in the background.
 */
class ExtractorExitTask extends AsyncTask<Void, Void, Void> {

	private final EraserActivity activity;
	private final ArrayList<String> discardedKeys = new ArrayList<String>();

	ExtractorExitTask(EraserActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		// Index 0 is the newest snapshot, so removing from the front keeps the last and oldest
		// one; [c, b, a] discards c and b and keeps a.
		while (1 < activity.extractorUndoList.size()) {
			discardedKeys.add((String) activity.extractorUndoList.remove(0));
		}
		while (0 < activity.extractorRedoList.size()) {
			discardedKeys.add((String) activity.extractorRedoList.remove(0));
		}
		for (String key : discardedKeys) {
			activity.bitmapCache.remove(key);
		}
		// Clearing the markers to transparent makes the canvas match the blank snapshot that
		// stays.
		activity.extractorCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
	}

	@Override
	protected Void doInBackground(Void... params) {
		for (String key : discardedKeys) {
			HistoryStore.getSnapshotFile(activity, key).delete();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		activity.updateExtractorUndoRedoButtons(true);
		activity.imageView.invalidate();
	}
}
