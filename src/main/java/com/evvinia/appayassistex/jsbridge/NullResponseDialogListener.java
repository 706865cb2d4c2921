package com.evvinia.appayassistex.jsbridge;

import android.view.View;

import com.evvinia.appayassistex.PayAssistant;

/**
 * Button handler for the default network message dialog; it ends the activity with
 * evvinia_pay_fail.
 */
final class NullResponseDialogListener implements View.OnClickListener {
    final QuickPayFlow flow;

    NullResponseDialogListener(QuickPayFlow flow) {
        this.flow = flow;
    }

    @Override
    public final void onClick(View v) {
        PayAssistant.getInstance().session.currentController.finishWithResult("evvinia_pay_fail");
    }
}
