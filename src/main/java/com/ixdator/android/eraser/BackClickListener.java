/*
 * Sends every click on the Back button to the activity's showStopEditingDialog, so leaving always
 * goes through that dialog first.
 */
package com.ixdator.android.eraser;

import android.view.View;

/**
 * The Back button asks before the edit is given up.
 */
class BackClickListener implements View.OnClickListener {

	private final EraserActivity activity;

	BackClickListener(EraserActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.showStopEditingDialog();
	}
}
