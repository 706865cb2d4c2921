/*
 * Turns an incoming order JSON into the shared session OrderInfo and starts the next payment step.
 * prepareOrder picks one of two field layouts by whether signMsg is present and copies the order
 * fields. It registers the session QuickPayFlow under the order id and adds pMethod and
 * showMerchOrder to the JSON. If the flow already has an ap order id, the JSON goes straight to
 * QuickPayFlow.callBackApOrder. Otherwise the version field chooses a command, which is sent
 * through PayCallDispatcher. Nothing happens when the session has no QuickPayFlow.
 */
package com.evvinia.appayassistex.jsbridge;

import com.evvinia.appayassistex.PayAssistant;
import com.evvinia.appayassistex.controller.PayCallDispatcher;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class PayJsObject extends JSONObject {

    /**
     * Maps order id to the QuickPayFlow that handled it. prepareOrder writes to the session's
     * instance, so a repeated order id replaces the earlier entry.
     */
    private HashMap flowsByOrderId;

    public PayJsObject() {
        flowsByOrderId = new HashMap();
    }

    /**
     * Static, so it always reaches the session's QuickPayFlow, whichever PayJsObject it is called
     * on.
     */
    public static void handleApOrderCallback(JSONObject jsonObject) {
        PayAssistant.getInstance().session.quickPayFlow.callBackApOrder(jsonObject);
    }

    /**
     * 根据 signMsg 填充订单信息，并按版本发起相应请求
     */
    public static void prepareOrder(JSONObject jsonObject) {
        QuickPayFlow flow = PayAssistant.getInstance().session.quickPayFlow;
        if (flow != null) {
            // The session OrderInfo is updated in place, and the flow is pointed at it below, so
            // the session and the flow share one object.
            OrderInfo orderInfo = PayAssistant.getInstance().session.orderInfo;
            String signMsg = jsonObject.optString("signMsg");
            // optString gives "" for a missing key, so an absent or empty signMsg gives signState
            // "0" with merchant-style keys (merchId, mOrderId, transAmount); any other value gives
            // "1" with merchantId, orderNo and orderAmount.
            if (signMsg == null || "".equals(signMsg)) {
                orderInfo.signState = "0";
            } else {
                orderInfo.signState = "1";
            }
            if ("0".equals(orderInfo.signState)) {
                orderInfo.merchantId = jsonObject.optString("merchId");
                orderInfo.orderId = jsonObject.optString("mOrderId");
                orderInfo.amount = jsonObject.optString("transAmount");
                orderInfo.currency = jsonObject.optString("transCurrency");
                orderInfo.subTime = jsonObject.optString("mSubTime");
                orderInfo.productName = jsonObject.optString("productName");
                orderInfo.tintColor = jsonObject.optString("pluginTintColor");
            } else {
                // rawOrder is this same JSON object, so removing orderType here, and the later
                // puts of pMethod and showMerchOrder, all show up in rawOrder when it is sent as
                // Apay.onApOrderForPublic.
                jsonObject.remove("orderType");
                orderInfo.rawOrder = jsonObject;
                orderInfo.merchantId = jsonObject.optString("merchantId");
                orderInfo.orderId = jsonObject.optString("orderNo");
                orderInfo.amount = jsonObject.optString("orderAmount");
                orderInfo.currency = jsonObject.optString("orderCurrency");
                orderInfo.subTime = jsonObject.optString("orderDatetime");
                orderInfo.productName = jsonObject.optString("productName");
                orderInfo.tintColor = jsonObject.optString("pluginTintColor");
            }
            flow.order = orderInfo;
            // flow.order was just assigned a non-null OrderInfo, so the entry is made every time,
            // keyed by the order id even when that id is "".
            if (flow.order != null)
                PayAssistant.getInstance().session.payJsObject.flowsByOrderId.put(orderInfo.orderId, flow);
            //payType 非 0 时附加 pMethod
            String payType = jsonObject.optString("payType");
            // A missing payType reads as "" and passes this check. Example: payType "2" adds
            // pMethod {"type":"2"}, an absent one adds {"type":""}, and only "0" skips the step.
            if (payType != null && !"0".equals(payType)) {
                JSONObject payMethod = new JSONObject();
                try {
                    payMethod.put("type", jsonObject.optString("payType"));
                    jsonObject.put("pMethod", payMethod);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            try {
                jsonObject.put("showMerchOrder", true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            flow.tintColor = orderInfo.tintColor;
            // When the flow already holds an apOrderId, the prepared JSON goes straight to
            // callBackApOrder and no server command is sent.
            if (flow.apOrderId != null && !"".equals(flow.apOrderId)) {
                flow.callBackApOrder(jsonObject);
            } else {
                String sdkVersion = jsonObject.optString("version");
                JSONObject jo = null;
                // A missing version reads as "", matches neither v4.2 nor v4.1, and falls to the
                // last branch.
                if(sdkVersion.equals("v4.2")){
                    jo = new JSONObject();
                    try {
                        // The v4.2 request uses short uppercase keys: the first three have fixed
                        // values and the rest are copied from the order JSON, then sent as
                        // Apay.paymentTransfer.
                        jo.put("YWMA", "1013");
                        jo.put("JYMA", "0001");
                        jo.put("CZMA", "03");
                        jo.put("SHBH", jsonObject.optString("merchantId"));
                        jo.put("YHBH", jsonObject.optString("userId"));
                        jo.put("QYKH", jsonObject.optString("pan"));
                        jo.put("SQLS", jsonObject.optString("serialNo"));
                        jo.put("SQSJ", jsonObject.optString("applyDatetime"));
                        jo.put("SQBB", jsonObject.optString("version"));
                        jo.put("QYFS", jsonObject.optString("signingWay"));
                        jo.put("QMLX", jsonObject.optString("signType"));
                        jo.put("QMXX", jsonObject.optString("signMsg"));
                        PayCallDispatcher.sendCommand("Apay.paymentTransfer", jo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }else if (sdkVersion.equals("v4.1")) {
                    // For v4.1, the merchant, user and signing fields are copied under their
                    // request names and sent as Apay.getUsedBankCards.
                    jo = new JSONObject();
                    try {
                        jo.put("merchId", jsonObject.optString("merchantId"));
                        jo.put("userId", jsonObject.optString("userId"));
                        jo.put("serialNo", jsonObject.optString("serialNo"));
                        jo.put("queryDatetime", jsonObject.optString("queryDatetime"));
                        jo.put("versionNo", jsonObject.optString("version"));
                        jo.put("signType", jsonObject.optString("signType"));
                        jo.put("signMsg", jsonObject.optString("signMsg"));
                        PayCallDispatcher.sendCommand("Apay.getUsedBankCards", jo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    jo = new JSONObject();
                    // signState was set from the literal "1" earlier in this method, so this
                    // reference comparison matches signed orders. Only those send rawOrder; an
                    // unsigned order with any other version sends no command.
                    if ("1" == flow.order.signState) {
                        jo = flow.order.rawOrder;
                        PayCallDispatcher.sendCommand("Apay.onApOrderForPublic", jo);
                    }
                }
            }

        }
    }

}
