/*
 * On click, ends the session's current page with result evvinia_bind_fail.
 */
package com.evvinia.appayassistex.controller;

import android.view.View;

import com.evvinia.appayassistex.PayAssistant;

// 放弃绑卡确认：以绑卡失败结束当前界面
final class AbortBindCardListener implements View.OnClickListener {

	final FirstQuickPayController controller;

	AbortBindCardListener(FirstQuickPayController firstQuickPayController) {
		this.controller = firstQuickPayController;
	}

	@Override
	public final void onClick(View view) {
		// currentController is read at click time, so the page ended is whichever is current then.
		PayAssistant.getInstance().session.currentController.finishWithResult(
				"evvinia_bind_fail");
	}
}
