/*
 * Static helpers shared by the save, load and discard tasks: a fresh random key for each snapshot,
 * that key's PNG path in the cache directory, and decoding such a file.
 */
package com.ixdator.android.eraser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.util.UUID;

/**
 * Names and reads the PNG snapshots behind the history lists. Keys are random, so a key saved
 * before a recreation still names its own file afterwards.
 */
final class HistoryStore {

	static String newKey() {
		return UUID.randomUUID().toString();
	}

	static File getSnapshotFile(Context context, String key) {
		return new File(context.getCacheDir(), key + ".png");
	}

	static Bitmap decodeSnapshot(File file) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// ARGB_8888 keeps alpha, so erased pixels come back transparent; decodeFile returns null
		// when the file can't be read.
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		return BitmapFactory.decodeFile(file.getPath(), options);
	}
}
