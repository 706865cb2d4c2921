package com.evvinia.appayassistex.controller;

import apmp.cn.evvinia.passguard.a_2;

// 密码键盘弹出事件监听器
final class KeyboardShowListener implements a_2 {

	final PayCallDispatcher controller;
	
	KeyboardShowListener(PayCallDispatcher payCallDispatcher) {
		this.controller = payCallDispatcher;
	}
	
	@Override
	public final void a() {
		controller.handler.post(new KeyboardShowRunnable(this));
	}
}
