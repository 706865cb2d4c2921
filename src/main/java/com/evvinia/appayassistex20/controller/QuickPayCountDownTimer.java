/*
 * Counts a 60-second period in 1-second steps on the controller's mobileVerifyButton. Each tick
 * shows the whole seconds left in front of the counter text. When it finishes, the button gets its
 * request-code label back and is enabled again.
 */
package com.evvinia.appayassistex20.controller;

import android.os.CountDownTimer;

import com.evvinia.appayassistex.uygur.R;

final class QuickPayCountDownTimer extends CountDownTimer {
    final QuickPayController20 controller;

    public QuickPayCountDownTimer(QuickPayController20 quickPayController) {
        super(60000L, 1000L);
        this.controller = quickPayController;
    }

    @Override
    public final void onFinish() {
        this.controller.mobileVerifyButton.setText(this.controller.getString(R.string.mobile_verify_view_btn_reqCode_text));
        this.controller.mobileVerifyButton.setEnabled(true);
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        // Integer division drops the fraction, so 30,700 ms left shows as 30.
        this.controller.mobileVerifyButton.setText(millisUntilFinished / 1000L + this.controller.getString(R.string.mobile_verify_view_timeCounter_text));
    }
}
