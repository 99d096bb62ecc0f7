/*
 * Answers yes to leaving the extractor: exitExtractorMode runs first, then selectTool gets the
 * clicked tool's id together with the remembered extractor button id.
 */
package com.ixdator.android.eraser;

import android.content.DialogInterface;
import android.view.View;

/**
 * Leaves the extractor for the tool whose button v was clicked, discarding the markers.
 */
class ExitExtractorConfirmListener implements DialogInterface.OnClickListener {

	private final EraserActivity activity;
	private final View v;

	ExitExtractorConfirmListener(EraserActivity activity, View v) {
		this.activity = activity;
		this.v = v;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.exitExtractorMode();
		// v is kept from when the dialog was built, so the tool chosen then is the one that gets
		// selected.
		activity.selectTool(v.getId(), activity.selectedExtractorButtonId);
	}
}
