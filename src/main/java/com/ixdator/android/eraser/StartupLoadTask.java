/*
 * Opens the Intent's data Uri through the content resolver and decodes it off the main thread.
 * Back on the main thread it builds the edited, overlay and marker bitmaps, each with a canvas, at
 * the photo's size. An empty undoList means a fresh start, so a first eraser step and a blank
 * marker snapshot are recorded; otherwise the newest saved snapshots are drawn back. Tools are
 * reselected afterwards, and Back and Done become clickable only at the very end.
 */
package com.ixdator.android.eraser;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.os.AsyncTask;

import java.io.InputStream;

/**
 * Decodes the photo named by the starting Intent's data in the background, then sets up the
 * bitmaps and the first history entries, or after a recreation redraws the newest ones, and
 * selects the tools. A photo that can't be read ends the screen.
 */
class StartupLoadTask extends AsyncTask<Void, Void, Bitmap> {

	private final EraserActivity activity;

	StartupLoadTask(EraserActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		try (InputStream in = activity.getContentResolver().openInputStream(activity.getIntent().getData())) {
			return BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap photo) {
		if (photo == null) {
			// finish without setResult leaves the caller with Android's default canceled result.
			activity.finish();
			return;
		}
		int width = photo.getWidth();
		int height = photo.getHeight();
		activity.originalBitmap = photo;
		// A mutable ARGB_8888 copy, since a Canvas needs a mutable bitmap and erased pixels need
		// alpha; originalBitmap stays untouched for the faint underlay the view can show.
		activity.editedBitmap = photo.copy(Bitmap.Config.ARGB_8888, true);
		activity.editedCanvas = new Canvas(activity.editedBitmap);
		// The overlay and marker bitmaps start fully transparent and match the photo's size, so
		// snapshots line up pixel for pixel.
		activity.overlayBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		activity.overlayCanvas = new Canvas(activity.overlayBitmap);
		activity.extractorBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		activity.extractorCanvas = new Canvas(activity.extractorBitmap);
		activity.imageWidth = width;
		activity.imageHeight = height;
		activity.imageView.setOriginalBitmap(activity.originalBitmap);

		if (activity.undoList.isEmpty()) {
			activity.pushEraserHistory();
			// the blank first marker snapshot, recorded as pushExtractorHistory does
			activity.updateExtractorUndoRedoButtons(false);
			// Copied so that later marker strokes don't change the cached snapshot.
			Bitmap blank = activity.extractorBitmap.copy(Bitmap.Config.ARGB_8888, true);
			String key = HistoryStore.newKey();
			activity.bitmapCache.put(key, blank);
			activity.extractorUndoList.add(0, key);
			// The extractor buttons stay disabled until this save finishes and its onPostExecute
			// enables them.
			new ExtractorSnapshotSaveTask(activity, blank, key).execute();
		} else {
			// Index 0 holds the newest snapshot of each history.
			redrawSnapshot(activity.editedCanvas, (String) activity.undoList.get(0));
			redrawSnapshot(activity.extractorCanvas, (String) activity.extractorUndoList.get(0));
			activity.updateUndoRedoButtons(true);
			activity.updateExtractorUndoRedoButtons(true);
		}
		// Uses the ids the activity holds, so after a recreation the previously chosen tools come
		// back.
		activity.selectTool(activity.selectedEraserButtonId, activity.selectedExtractorButtonId);
		if (activity.extractorMode) {
			// In extractor mode the preview in editedBitmap is recomputed from the restored
			// markers.
			new ExtractorHistoryRefreshTask(activity).execute();
		}
		// Clickable only now, so Back and Done never act before editedBitmap exists.
		activity.backButton.setClickable(true);
		activity.doneButton.setClickable(true);
	}

	private void redrawSnapshot(Canvas canvas, String key) {
		Bitmap bitmap = HistoryStore.decodeSnapshot(HistoryStore.getSnapshotFile(activity, key));
		// Cached so that the first undo or redo finds it without another file load.
		activity.bitmapCache.put(key, bitmap);
		// Cleared first because drawBitmap blends over what is already there, and the snapshot's
		// transparent pixels would otherwise let the photo show through.
		canvas.drawColor(0, PorterDuff.Mode.CLEAR);
		canvas.drawBitmap(bitmap, 0, 0, null);
	}
}
