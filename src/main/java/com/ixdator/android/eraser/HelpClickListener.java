/*
 * Opens an alert dialog with the help title and text, themed through ContextThemeWrapper with the
 * app's dialog style. The OK button has no listener, so it only closes the dialog.
 */
package com.ixdator.android.eraser;

import android.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.cut.paste.imagecdstudio.R;

/**
 * Shows what each tool does.
 */
class HelpClickListener implements View.OnClickListener {

	private final EraserActivity activity;

	HelpClickListener(EraserActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AppAlertDialog))
		.setTitle(R.string.help)
		.setMessage(R.string.help_text)
		.setPositiveButton(android.R.string.ok, null)
		.show();
	}
}
