/*
 * Copies the visible rect of editedBitmap into an int array and lets nativeFloodFill clear it from
 * the cursor pixel in the background. Afterwards the array is written back on the main thread and
 * recorded as an undo step.
 */
package com.ixdator.android.eraser;

import android.os.AsyncTask;

/**
 * Auto erase: the native flood fill clears, within the visible rect of editedBitmap, the area of
 * similar colour around the cursor pixel (x, y); the result becomes one undo step.
 */
class FloodFillTask extends AsyncTask<Void, Void, int[]> {

	private final EraserActivity activity;
	private final int w;
	private final int y;
	private final int top;
	private final int x;
	private final int left;
	private final int h;

	FloodFillTask(EraserActivity activity, int w, int y, int top, int x, int left, int h) {
		this.activity = activity;
		this.w = w;
		this.y = y;
		this.top = top;
		this.x = x;
		this.left = left;
		this.h = h;
	}

	@Override
	protected int[] doInBackground(Void... params) {
		// One int per pixel of the rect, row by row with stride w.
		int[] pixels = new int[w * h];
		activity.editedBitmap.getPixels(pixels, 0, w, left, top, w, h);
		// Index of (x, y) inside the rect: with left 10, top 5, w 50, x 20 and y 8 it is 3 * 50 +
		// 10 = 160. The point (x, y) must lie inside the rect.
		int scanStart = (y - top) * w + (x - left);
		activity.nativeFloodFill(pixels, w, h, scanStart, pixels[scanStart]);
		return pixels;
	}

	@Override
	protected void onPostExecute(int[] pixels) {
		activity.editedBitmap.setPixels(pixels, 0, w, left, top, w, h);
		// pushEraserHistory runs only after setPixels, so the recorded step holds the filled
		// picture.
		activity.pushEraserHistory();
		activity.imageView.invalidate();
	}
}
