/*
 * Waits until the page is resumed and focused, then sends Apay.reqUserInfo on the main thread if
 * the page has a view named reqUserInfo.
 */
package com.evvinia.appayassistex.controller;

import org.json.JSONObject;

// 等待界面恢复并获得焦点后，为需要用户信息的界面请求用户信息
final class WillShowRunnable implements Runnable {

	final PayCallDispatcher controller;

	WillShowRunnable(PayCallDispatcher payCallDispatcher) {
		this.controller = payCallDispatcher;
	}

	@Override
	public final void run() {
		// Checks every 100 ms and gives up silently after retryLimit failed checks, so a limit of
		// 30 waits about 3 s. Because it sleeps, it must run off the UI thread.
		for (int retry = 0; !(controller.resumed && controller.focusGained); retry++) {
			if (retry >= controller.retryLimit)
				return;
			try {
				Thread.sleep(100L);
			} catch (InterruptedException e) {
				return;
			}
		}
		controller.handler.post(new Runnable() {
			@Override
			public void run() {
				if (controller.findViewByName("reqUserInfo") != null)
					PayCallDispatcher.sendCommand("Apay.reqUserInfo", new JSONObject());
			}
		});
	}
}
