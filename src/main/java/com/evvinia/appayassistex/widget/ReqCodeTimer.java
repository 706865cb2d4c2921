/*
 * Countdown that runs 60 seconds in 1-second ticks, writing the seconds left on the owning view's
 * request-code button and restoring its label and enabled state at the end.
 */
package com.evvinia.appayassistex.widget;

import android.os.CountDownTimer;

import com.evvinia.appayassistex.uygur.R;

final class ReqCodeTimer extends CountDownTimer {

	final VerifyCodeView owner;

	public ReqCodeTimer(VerifyCodeView view) {
		super(60000L, 1000L);
		this.owner = view;
	}

	@Override
	public final void onFinish() {
		this.owner.reqCodeButton
				.setText(this.owner.context
						.getString(R.string.mobile_verify_view_btn_reqCode_text));
		this.owner.reqCodeButton.setEnabled(true);
	}

	@Override
	public final void onTick(long millisUntilFinished) {
		// Integer division truncates, e.g. 59400 ms shows 59.
		this.owner.reqCodeButton.setText(millisUntilFinished / 1000L
				+ this.owner.context.getString(R.string.mobile_verify_view_timeCounter_text));
	}
}
