/*
 * Does the same load as EraserUndoLoadTask, but the click it repeats goes to extractorRedoButton,
 * which is chosen when the task is built.
 */
package com.ixdator.android.eraser;

/**
 * Loads the snapshot for the extractor redo button back from its file, then clicks that button again.
 */
class ExtractorRedoLoadTask extends EraserUndoLoadTask {

	ExtractorRedoLoadTask(EraserActivity activity, String key) {
		super(activity, key, activity.extractorRedoButton);
	}
}
