/*
 * Builds a new PaySession from the entry page's intent and makes it current. It registers the
 * session under a fresh assist id and gives PayAssistant the page's handler and controller.
 * Finally it starts the flow by applying gotoNext.
 */
package com.evvinia.appayassistex.controller;

import com.evvinia.appayassistex.CommandBridge;
import com.evvinia.appayassistex.PayAssistant;
import com.evvinia.appayassistex.PaySession;
import com.evvinia.appayassistex.jsbridge.OrderInfo;
import com.evvinia.appayassistex.jsbridge.PayJsBridge;
import com.evvinia.appayassistex.jsbridge.PayJsObject;
import com.evvinia.appayassistex.jsbridge.QuickPayFlow;

import java.util.UUID;

// 入口界面首次获得焦点时建立支付会话并开始流程
final class FirstFocusRunnable implements Runnable {

	final WelcomeController controller;

	FirstFocusRunnable(WelcomeController welcomeController) {
		this.controller = welcomeController;
	}

	@Override
	public final void run() {
		PayAssistant assistant = PayAssistant.getInstance();
		PaySession session = new PaySession();
		session.context = controller.getApplicationContext();
		// The payData extra is used first, then the intent's data URI; with neither, initialData
		// stays null.
		session.initialData = controller.getIntent().getStringExtra("payData");
		if (session.initialData == null)
			session.initialData = controller.getIntent().getDataString();
		session.commandBridge = new CommandBridge();
		session.jsBridge = new PayJsBridge();
		session.payJsObject = new PayJsObject();
		// 订单信息须先于支付流程建立，流程的构造方法会读取它
		session.orderInfo = new OrderInfo();
		assistant.session = session;
		session.quickPayFlow = new QuickPayFlow();

		// A random UUID keeps each session's key unique in assists, so selectAssist can return to
		// it.
		controller.assistId = UUID.randomUUID().toString();
		assistant.assists.put(controller.assistId, session);
		// The handler must be set before anything calls showMessage.
		assistant.setHandler(controller.handler);
		assistant.setController(controller);
		controller.applyProperty(controller.getWindow().getDecorView(), "gotoNext", null);
	}
}
