package com.evvinia.appayassistex.controller;

import android.os.CountDownTimer;

import com.evvinia.appayassistex.uygur.R;

final class VerifyCodeTimer extends CountDownTimer {

	final AuthenticPayController controller;

	public VerifyCodeTimer(AuthenticPayController controller) {
		super(60000L, 1000L);
		this.controller = controller;
	}

	@Override
	public final void onFinish() {
		controller.mobileVerifyButton.setText(controller
				.getString(R.string.mobile_verify_view_btn_reqCode_text));
		controller.mobileVerifyButton.setEnabled(true);
	}

	@Override
	public final void onTick(long millisUntilFinished) {
		controller.mobileVerifyButton.setText(millisUntilFinished / 1000L
				+ controller.getString(R.string.mobile_verify_view_timeCounter_text));
	}
}
