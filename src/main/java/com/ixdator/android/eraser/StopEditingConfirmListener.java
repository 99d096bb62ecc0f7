/*
 * Ends the screen with RESULT_CANCELED and no data, so the caller gets no picture and the edits
 * are dropped.
 */
package com.ixdator.android.eraser;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Gives up the edit: the screen ends with RESULT_CANCELED.
 */
class StopEditingConfirmListener implements DialogInterface.OnClickListener {

	private final EraserActivity activity;

	StopEditingConfirmListener(EraserActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.setResult(Activity.RESULT_CANCELED);
		activity.finish();
	}
}
