package com.evvinia.appayassistex.controller;

import android.os.CountDownTimer;

import com.evvinia.appayassistex.uygur.R;

// 获取验证码按钮倒计时：60秒，每秒更新一次，结束后恢复按钮文字并重新启用
final class AuthTimer extends CountDownTimer {

	final QuickPayController controller;

	public AuthTimer(QuickPayController quickPayController) {
		super(60000L, 1000L);
		this.controller = quickPayController;
	}

	@Override
	public final void onFinish() {
		controller.mobileVerifyButton.setText(controller
				.getString(R.string.mobile_verify_view_btn_reqCode_text));
		controller.mobileVerifyButton.setEnabled(true);
	}

	@Override
	public final void onTick(long millisUntilFinished) {
		controller.mobileVerifyButton.setText((new StringBuilder(String
				.valueOf(millisUntilFinished / 1000L))).append(
				controller.getString(R.string.mobile_verify_view_timeCounter_text))
				.toString());
	}
}
