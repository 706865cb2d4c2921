package com.evvinia.appayassistex.jsbridge;

import android.view.View;

import com.evvinia.appayassistex.PayAssistant;

/**
 * Error dialog handler from callBackApOrder; confirming always ends the activity with
 * evvinia_pay_fail.
 */
final class ErrorDialogListener implements View.OnClickListener {
    final QuickPayFlow flow;


    ErrorDialogListener(QuickPayFlow f) {
        this.flow = f;
    }

    @Override
    public final void onClick(View v) {
        PayAssistant.getInstance().session.currentController.finishWithResult("evvinia_pay_fail");
    }
}
