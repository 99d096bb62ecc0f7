/*
 * Does the same load as EraserUndoLoadTask, but the click it repeats goes to extractorUndoButton,
 * which is chosen when the task is built.
 */
package com.ixdator.android.eraser;

/**
 * Loads the snapshot for the extractor undo button back from its file, then clicks that button again.
 */
class ExtractorUndoLoadTask extends EraserUndoLoadTask {

	ExtractorUndoLoadTask(EraserActivity activity, String key) {
		super(activity, key, activity.extractorUndoButton);
	}
}
