/*
 * One slider feeds two values, and which field takes the progress depends on whether autoButton is
 * selected at that moment.
 */
package com.ixdator.android.eraser;

import android.widget.SeekBar;

/**
 * The size slider sets the auto threshold while Auto is selected, and the brush size for every
 * other tool.
 */
class SizeSeekBarListener implements SeekBar.OnSeekBarChangeListener {

	private final EraserActivity activity;

	SizeSeekBarListener(EraserActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Example: set to 20 under Manual, then to 7 under Auto, manualSize stays 20 and
		// autoThreshold becomes 7.
		if (activity.autoButton.isSelected()) {
			activity.autoThreshold = progress;
		} else {
			activity.manualSize = progress;
		}
		// The label and the cursor circle are refreshed in both cases.
		activity.updateSizeLabel();
		activity.imageView.invalidate();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
