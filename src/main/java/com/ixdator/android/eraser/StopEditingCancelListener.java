/*
 * Dismisses the dialog only, so editing goes on with the picture and the history as they were.
 */
package com.ixdator.android.eraser;

import android.content.DialogInterface;

/**
 * Keeps editing: only the dialog goes.
 */
class StopEditingCancelListener implements DialogInterface.OnClickListener {

	StopEditingCancelListener(EraserActivity activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
