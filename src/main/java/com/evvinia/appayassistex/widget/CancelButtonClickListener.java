/*
 * Posts the dialog's cancelAction on its handler when the cancel button is clicked; with no
 * cancelAction, the click does nothing.
 */
package com.evvinia.appayassistex.widget;

import android.view.View;

/**
 * The cancel button does what the back key does: it posts cancelAction when one is set.
 */
final class CancelButtonClickListener implements View.OnClickListener {

	final LoadingDialog dialog;

	CancelButtonClickListener(LoadingDialog loadingDialog) {
		this.dialog = loadingDialog;
	}

	@Override
	public final void onClick(View view) {
		if (dialog.cancelAction != null) {
			// Posted, not run directly, so it runs later on the handler's thread.
			dialog.handler.post(dialog.cancelAction);
		}
	}
}
