/*
 * Plain holder for one payment's state, reached through PayAssistant.session. FirstFocusRunnable
 * fills its public fields directly. CommandBridge reads commandContext and currentController.
 */
package com.evvinia.appayassistex;

import android.content.Context;

import com.evvinia.appayassistex.controller.PayCallDispatcher;
import com.evvinia.appayassistex.jsbridge.OrderInfo;
import com.evvinia.appayassistex.jsbridge.PayJsBridge;
import com.evvinia.appayassistex.jsbridge.PayJsObject;
import com.evvinia.appayassistex.jsbridge.QuickPayFlow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 一次支付的会话：由 FirstFocusRunnable 建立，按 assist id 记录在 PayAssistant 中。
 */
public final class PaySession {

	// 应用上下文
	public Context context;

	// 当前显示的界面，指令的回复交给它
	public PayCallDispatcher currentController;

	public OrderInfo orderInfo;
	public QuickPayFlow quickPayFlow;
	public PayJsObject payJsObject;
	public PayJsBridge jsBridge;
	public CommandBridge commandBridge;

	// 服务器为本次支付分配的会话号，取自第一个带有它的回复，随后每条指令都带上
	public String commandContext;

	// 商户传入的订单数据，为null时界面直接结束
	public String initialData;

	/**
	 * Each entry maps a key to a controller; unregisterController drops every entry containing a
	 * given key.
	 */
	public List<Map<String, PayCallDispatcher>> controllers = new ArrayList<Map<String, PayCallDispatcher>>();
}
