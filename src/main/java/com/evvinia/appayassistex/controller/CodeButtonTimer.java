/*
 * Counts down 60 s in 1 s ticks. Each tick shows the whole seconds left plus a suffix string. When
 * it finishes, the request-code label comes back and the button is enabled again.
 */
package com.evvinia.appayassistex.controller;

import android.os.CountDownTimer;

import com.evvinia.appayassistex.uygur.R;
import com.evvinia.appayassistex.uygur.UygurButton;

// 获取验证码按钮倒计时：60秒，每秒更新一次，结束后恢复按钮文字并重新启用
class CodeButtonTimer extends CountDownTimer {

	final PayCallDispatcher controller;
	final UygurButton button;

	CodeButtonTimer(PayCallDispatcher controller, UygurButton button) {
		super(60000L, 1000L);
		this.controller = controller;
		this.button = button;
	}

	@Override
	public final void onFinish() {
		button.setText(controller
				.getString(R.string.mobile_verify_view_btn_reqCode_text));
		button.setEnabled(true);
	}

	@Override
	public final void onTick(long millisUntilFinished) {
		// Integer division floors, so 59500 ms shows 59.
		button.setText(millisUntilFinished / 1000L
				+ controller.getString(R.string.mobile_verify_view_timeCounter_text));
	}
}
