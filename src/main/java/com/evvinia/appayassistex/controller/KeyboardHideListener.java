/*
 * a() posts this to the controller's handler, and run() then restores the saved scroll on the UI
 * thread.
 */
package com.evvinia.appayassistex.controller;

import apmp.cn.evvinia.passguard.a_2;

// 密码键盘收起事件监听器：在界面线程上恢复键盘弹出前的滚动位置
final class KeyboardHideListener implements a_2, Runnable {

	final PayCallDispatcher controller;

	KeyboardHideListener(PayCallDispatcher payCallDispatcher) {
		this.controller = payCallDispatcher;
	}

	@Override
	public final void a() {
		controller.handler.post(this);
	}

	@Override
	public final void run() {
		// Pages without a scrollHelper are skipped.
		if (controller.scrollHelper != null)
			controller.scrollHelper.restore();
	}
}
