/*
 * Dismisses AlertHelper's current dialog when no positive listener was given to
 * showResMessageDialog.
 */
package com.evvinia.appayassistex.dialog;

import android.view.View;

final class DefaultPositiveListener implements View.OnClickListener {

	@Override
	public final void onClick(View v) {
		AlertHelper.currentParams.dialog.dismiss();
	}

}
