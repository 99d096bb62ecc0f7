/*
 * Dismisses the dialog and does nothing else, so the extractor, its markers and the selected tool
 * stay as they were.
 */
package com.ixdator.android.eraser;

import android.content.DialogInterface;

/**
 * Stays in the extractor with the markers: only the dialog goes.
 */
class ExitExtractorCancelListener implements DialogInterface.OnClickListener {

	ExitExtractorCancelListener(EraserActivity activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
