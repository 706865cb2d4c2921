package com.evvinia.appayassistex.controller;

import android.os.CountDownTimer;

import com.evvinia.appayassistex.uygur.R;

final class VerifyCodeTimer extends CountDownTimer {

	final AuthenticPayController controller;

	public VerifyCodeTimer(AuthenticPayController controller2) {
		super(60000L, 1000L);
		this.controller = controller2;
	}

	@Override
	public final void onFinish() {
		controller.mobileVerifyButton.setText(controller
				.getString(R.string.mobile_verify_view_btn_reqCode_text));
		controller.mobileVerifyButton.setEnabled(true);
	}

	@Override
	public final void onTick(long l_1) {
		controller.mobileVerifyButton.setText((new StringBuilder(String
				.valueOf(l_1 / 1000L))).append(
				controller.getString(R.string.mobile_verify_view_timeCounter_text))
				.toString());
	}
}
