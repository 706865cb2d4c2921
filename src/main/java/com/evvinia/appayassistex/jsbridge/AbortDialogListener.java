/*
 * Click handler for the abort dialog opened by QuickPayFlow.abortPay; any click finishes the
 * current controller with the result evvinia_pay_fail.
 */
package com.evvinia.appayassistex.jsbridge;

import android.view.View;

import com.evvinia.appayassistex.PayAssistant;

final class AbortDialogListener implements View.OnClickListener {
    final QuickPayFlow flow;

    AbortDialogListener(QuickPayFlow f) {
        this.flow = f;
    }

    @Override
    public final void onClick(View v) {
        PayAssistant.getInstance().session.currentController.finishWithResult("evvinia_pay_fail");
    }
}
