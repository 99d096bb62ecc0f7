/*
 * An LruCache of history snapshots keyed by their history key, where each entry weighs its
 * bitmap's byte count, so maxSize is a byte budget.
 */
package com.ixdator.android.eraser;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Holds history snapshots by key, measured in bytes, so that the oldest ones give way first.
 */
class BitmapLruCache extends LruCache<String, Bitmap> {

	BitmapLruCache(EraserActivity activity, int maxSize) {
		super(maxSize);
	}

	@Override
	protected int sizeOf(String key, Bitmap bitmap) {
		// Example: a 100 x 80 ARGB_8888 snapshot weighs 100 * 80 * 4 = 32000 bytes.
		return bitmap.getByteCount();
	}
}
