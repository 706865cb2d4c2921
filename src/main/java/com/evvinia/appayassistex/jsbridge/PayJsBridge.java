/*
 * Static entry point that forwards an ap order callback JSON through the session's PayJsObject on
 * to QuickPayFlow.callBackApOrder.
 */
package com.evvinia.appayassistex.jsbridge;

import com.evvinia.appayassistex.PayAssistant;

import org.json.JSONObject;

public final class PayJsBridge {

    /**
     * 将 ap 订单回调转交给 PayJsObject 处理
     */
    public static void relayCallback(JSONObject jsonObject) {
        PayAssistant.getInstance().session.payJsObject.handleApOrderCallback(jsonObject);
    }
}
