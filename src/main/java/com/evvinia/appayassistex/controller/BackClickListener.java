/*
 * Sends title-bar back clicks through onBackPressed, so both take one path.
 */
package com.evvinia.appayassistex.controller;

import android.view.View;

// 标题栏返回按钮：与按下返回键相同
final class BackClickListener implements View.OnClickListener {

	final PayCallDispatcher controller;

	BackClickListener(PayCallDispatcher payCallDispatcher) {
		this.controller = payCallDispatcher;
	}

	@Override
	public final void onClick(View view) {
		controller.onBackPressed();
	}
}
