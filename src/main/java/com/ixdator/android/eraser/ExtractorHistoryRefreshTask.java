/*
 * Calls runWaterShed off the main thread, then invalidates imageView back on the main thread,
 * since Android views may only be redrawn from there.
 */
package com.ixdator.android.eraser;

import android.os.AsyncTask;

/**
 * Runs the watershed on the current markers in the background; the preview lands in editedBitmap.
 */
class ExtractorHistoryRefreshTask extends AsyncTask<Void, Void, Void> {

	private final EraserActivity activity;

	ExtractorHistoryRefreshTask(EraserActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Void doInBackground(Void... params) {
		activity.runWaterShed();
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		activity.imageView.invalidate();
	}
}
