/*
 * Does the same load as EraserUndoLoadTask, but the click it repeats goes to the activity's
 * redoButton.
 */
package com.ixdator.android.eraser;

/**
 * Loads the snapshot for the redo button back from its file, then clicks that button again.
 */
class EraserRedoLoadTask extends EraserUndoLoadTask {

	EraserRedoLoadTask(EraserActivity activity, String key) {
		super(activity, key, activity.redoButton);
	}
}
