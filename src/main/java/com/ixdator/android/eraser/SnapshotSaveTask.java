/*
 * Compresses one snapshot to the PNG file named by its key on a background thread, then calls
 * updateUndoRedoButtons(true) on the main thread.
 */
package com.ixdator.android.eraser;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes an eraser snapshot to its PNG file, then lets the undo and redo buttons work again.
 */
class SnapshotSaveTask extends AsyncTask<Void, Void, Void> {

	/**
	 * Package-visible so that ExtractorSnapshotSaveTask's onPostExecute can reach the activity.
	 */
	final EraserActivity activity;
	private final Bitmap bitmap;
	private final String key;

	SnapshotSaveTask(EraserActivity activity, Bitmap bitmap, String key) {
		this.activity = activity;
		this.bitmap = bitmap;
		this.key = key;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// The bitmap is read here on the background thread, so whoever passed it must not draw on
		// it until the write ends.
		try (FileOutputStream out = new FileOutputStream(HistoryStore.getSnapshotFile(activity, key))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		activity.updateUndoRedoButtons(true);
	}
}
