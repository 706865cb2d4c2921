/*
 * Runs the 60-second countdown in 1-second steps that applyProperty starts on "startTimer", after
 * it has disabled sendCodeButton. Each tick shows the whole seconds left in front of the counter
 * text. When it finishes, the request-code label comes back and the button is enabled.
 */
package com.evvinia.appayassistex20.controller;

import android.os.CountDownTimer;

import com.evvinia.appayassistex.uygur.R;

final class SignQuickPayCountDownTimer extends CountDownTimer {
    final SignQuickPayCardController controller;

    public SignQuickPayCountDownTimer(SignQuickPayCardController signQuickPayCardController) {
        super(60000L, 1000L);
        this.controller = signQuickPayCardController;
    }

    @Override
    public final void onFinish() {
        this.controller.sendCodeButton.setText(this.controller.getString(R.string.mobile_verify_view_btn_reqCode_text));
        this.controller.sendCodeButton.setEnabled(true);
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        // Integer division drops the fraction, so 42,900 ms left shows as 42.
        this.controller.sendCodeButton.setText(millisUntilFinished / 1000L + this.controller.getString(R.string.mobile_verify_view_timeCounter_text));
    }
}
