/*
 * Reuses SnapshotSaveTask's background PNG write and replaces only the finishing step, which
 * re-enables the extractor's undo and redo buttons instead of the eraser's.
 */
package com.ixdator.android.eraser;

import android.graphics.Bitmap;

/**
 * Writes a marker snapshot to its PNG file, then lets the extractor undo and redo buttons work
 * again.
 */
class ExtractorSnapshotSaveTask extends SnapshotSaveTask {

	ExtractorSnapshotSaveTask(EraserActivity activity, Bitmap bitmap, String key) {
		super(activity, bitmap, key);
	}

	@Override
	protected void onPostExecute(Void result) {
		activity.updateExtractorUndoRedoButtons(true);
	}
}
