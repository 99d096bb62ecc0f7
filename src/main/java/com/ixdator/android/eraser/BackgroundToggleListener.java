package com.ixdator.android.eraser;

import android.view.View;

/**
 * Switches the frame behind the photo between the bright and the dark background.
 */
class BackgroundToggleListener implements View.OnClickListener {

	private final EraserActivity activity;

	BackgroundToggleListener(EraserActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.isBright = !activity.isBright;
		activity.applyBackgroundColor();
	}
}
