package com.evvinia.appayassistex.controller;

import android.view.View;

import com.evvinia.appayassistex.PayAssistant;

final class BindFailClickListener implements View.OnClickListener {

	final AuthenticPayController controller;

	BindFailClickListener(AuthenticPayController authenticPayController) {
		this.controller = authenticPayController;
	}

	@Override
	public final void onClick(View view) {
		PayAssistant.getInstance().session.currentController.finishWithResult(
				"evvinia_bind_fail");
	}
}
