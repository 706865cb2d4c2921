/*
 * Posted runnable that asks the controller's scrollHelper to bring the focused field into view.
 */
package com.evvinia.appayassistex.controller;

// 密码键盘弹出后，在界面线程上把获得焦点的输入框滚到键盘上方
final class KeyboardShowRunnable implements Runnable {

	final KeyboardShowListener listener;

	KeyboardShowRunnable(KeyboardShowListener keyboardShowListener) {
		this.listener = keyboardShowListener;
	}

	@Override
	public final void run() {
		// 界面中没有ScrollView时不滚动
		if (listener.controller.scrollHelper != null)
			listener.controller.scrollHelper.scrollToFocused();
	}
}
