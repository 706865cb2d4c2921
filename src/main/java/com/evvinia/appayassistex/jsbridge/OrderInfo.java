/*
 * Holds one order's fields, filled by PayJsObject.prepareOrder and read by QuickPayFlow; the
 * constructor sets five to empty strings, leaving the rest null.
 */
package com.evvinia.appayassistex.jsbridge;

import org.json.JSONObject;

public final class OrderInfo {
    public String merchantId;
    String orderId;
    String amount;
    String currency;
    String subTime;
    String productName;
    String tintColor;
    String signState;
    JSONObject rawOrder;

    public OrderInfo() {
        orderId = "";
        signState = "";
        merchantId = "";
        amount = "";
        currency = "";
    }
}
