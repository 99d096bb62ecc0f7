/*
 * Writes editedBitmap to one fixed file in the files directory, then finishes with RESULT_OK and a
 * file Uri to it; each Done overwrites that same file.
 */
package com.ixdator.android.eraser;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves the edited picture as a PNG in the app's files directory and hands its Uri back to the
 * caller.
 */
class DoneClickListener implements View.OnClickListener {

	private final EraserActivity activity;

	DoneClickListener(EraserActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		File file = new File(activity.getFilesDir(), "erased.png");
		// If writing fails, the method returns before setResult and finish, so the screen stays
		// open.
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument has no effect, and the transparent erased
			// pixels are kept.
			activity.editedBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		activity.setResult(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		activity.finish();
	}
}
