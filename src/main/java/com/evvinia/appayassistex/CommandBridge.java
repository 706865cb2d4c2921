/*
 * Sends an "Apay.*" command to the pay server and turns the reply into a list of properties for
 * the page that sent it. invoke takes the command name after the first dot and runs post inside a
 * LoadingDialog on a worker thread. It then uses HandlerProvider to run applyReply on the main
 * thread. post wraps name, session number and params into one JSON request and gives null on any
 * failure. applyReply records the server's session number on first sight and decides which
 * properties the page receives.
 */
package com.evvinia.appayassistex;

import com.evvinia.appayassistex.controller.PayCallDispatcher;
import com.evvinia.appayassistex.uygur.R;
import com.evvinia.appayassistex.widget.LoadingDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 把 "Apay.*" 指令发给支付服务器，并把回复以属性的形式交给发出指令的界面。
 */
public final class CommandBridge {

	/**
	 * 在当前界面显示等待框，于工作线程发送指令，回复在主线程上应用。
	 */
	public void invoke(final String command, final JSONObject params) {
		final PaySession session = PayAssistant.getInstance().session;
		// The page is captured now, so the reply goes to the page that sent the command even if
		// another page has become current by the time it arrives.
		final PayCallDispatcher page = session.currentController;
		// "Apay.reqAuthCode" gives "reqAuthCode"; with no dot, indexOf returns -1 and the whole
		// string is kept.
		final String name = command.substring(command.indexOf('.') + 1);
		new LoadingDialog(page).showWhileExecuting(new Runnable() {
			@Override
			public void run() {
				// commandContext is read when the request is sent; it is still null for the first
				// command of a session.
				final JSONObject reply = post(name, session.commandContext, params);
				HandlerProvider.getHandler().post(new Runnable() {
					@Override
					public void run() {
						applyReply(session, page, name, reply);
					}
				});
			}
		});
	}

	private static JSONObject post(String name, String context, JSONObject params) {
		try {
			JSONObject request = new JSONObject();
			request.put("command", name);
			request.put("session", context);
			request.put("params", params);
			// The connection waits at most 15 s to connect and 30 s between reads.
			HttpURLConnection conn = (HttpURLConnection) new URL(PayConfig.serverUrl).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(request.toString().getBytes("UTF-8"));
			out.close();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// The loop reads until read returns -1 (end of stream) or 0.
			for (int n; (n = in.read(buffer)) > 0;)
				body.write(buffer, 0, n);
			in.close();
			// A body that is not a JSON object throws here and ends in the catch, so it looks the
			// same as a network failure.
			return new JSONObject(body.toString("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			// A null reply makes applyReply show the default network message and apply nothing.
			return null;
		}
	}

	// 回复名：多数指令与指令同名
	static String replyName(String name) {
		if (name.equals("onApOrderForPublic")) return "apOrderForPublic";
		if (name.equals("bindCard")) return "paymentTransfer";
		if (name.equals("reqAuthCode")) return "authCode";
		if (name.equals("reqAddCardAuthCode")) return "addCardAuthCode";
		if (name.equals("reqApPayOrder")) return "apPayOrder";
		// Both delete commands share the reply name deleteCard.
		if (name.equals("deleteCreditCard") || name.equals("deleteMobileCard")) return "deleteCard";
		return name;
	}

	// 回复后需要开始验证码倒计时的指令
	private static final List<String> TIMER_COMMANDS = Arrays.asList("reqAuthCode", "reqAddCardAuthCode",
			"reqAuthenticPayCode", "reqQuickPayCode", "reqMobileVerifyForQuickPay", "reqPayCodeForMobile");

	// 订单查询：失败时也交给界面，由支付流程提示并结束
	private static final List<String> ORDER_LOOKUPS = Arrays.asList("getApOrderInfo", "getUsedBankCards",
			"onApOrderForPublic");

	/**
	 * Runs on the main thread. It never throws JSONException to the caller: the exception is
	 * printed and the properties built so far are still applied.
	 */
	static void applyReply(PaySession session, PayCallDispatcher page, String name, JSONObject reply) {
		PayAssistant assistant = PayAssistant.getInstance();
		if (reply == null) {
			assistant.showMessage(session.context.getString(R.string.netconnect_result_default));
			return;
		}
		// Only the first reply that carries a session number sets it; later values are ignored
		// while one is held.
		if (session.commandContext == null && reply.has("session"))
			session.commandContext = reply.optString("session");
		String replyName = replyName(name);
		JSONArray properties = new JSONArray();
		try {
			// On success, reqAuthCode yields two properties in this order: {name authCode, key
			// startTimer} and then {name authCode, key authCode, value reply}.
			if ("0".equals(reply.optString("responseCode"))) {
				if (TIMER_COMMANDS.contains(name))
					properties.put(new JSONObject().put("name", replyName).put("key", "startTimer"));
				properties.put(new JSONObject().put("name", replyName).put("key", replyName).put("value", reply));
			} else {
				// On failure the error text is always shown. VC also clears the verifyCd code.
				// Order lookups still pass the reply on so the pay flow can end.
				assistant.showMessage(reply.optString("errorMsg"));
				if ("VC".equals(reply.optString("responseCode")))
					properties.put(new JSONObject().put("name", "verifyCd").put("key", "code").put("value", ""));
				if (ORDER_LOOKUPS.contains(name))
					properties.put(new JSONObject().put("name", replyName).put("key", replyName).put("value", reply));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The array may be empty, for example on a failed command that is neither VC nor an order
		// lookup, and it is still applied.
		page.applyProperties(properties);
	}
}
