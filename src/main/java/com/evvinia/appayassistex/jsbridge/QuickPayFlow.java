/*
 * Holds the state of one quick-pay session and turns the server's ap order callback into the next
 * page. PayJsObject.prepareOrder sets order and tintColor, then either calls callBackApOrder or
 * sends a command. On success, callBackApOrder stores the ap order fields and builds payTypes,
 * payMethods and a card list from the callback. It puts credit cards before debit cards and opens
 * CardList, SetPayPwd, CardNoInput20 or PayTypeSelect through PayAssistant.openPage. The other
 * methods forward page requests to PayCallDispatcher as Apay commands, or show dialogs whose
 * listeners finish the controller with evvinia_pay_fail.
 */
package com.evvinia.appayassistex.jsbridge;

import android.content.Context;

import com.evvinia.appayassistex.PayAssistant;
import com.evvinia.appayassistex.controller.PayCallDispatcher;
import com.evvinia.appayassistex.dialog.AlertHelper;
import com.evvinia.appayassistex.uygur.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class QuickPayFlow {
    public OrderInfo order;
    private JSONObject payData;
    public String extraText;
    /**
     * Stays "" until a successful callback. prepareOrder checks it to skip straight to
     * callBackApOrder, and reqAuthenticPayCode requests carry it.
     */
    public String apOrderId;
    public String apPayOrderId;
    public String apSubTime;
    public String transAmount;
    private String transCurrency;
    public String userId;
    /**
     * Forced to "1" when the callback has no userId. callBackApOrder opens SetPayPwd only when
     * this is "0" and no card is listed.
     */
    public String payPwdSeted;
    /**
     * Labels from payList in callback order, except that the credit and debit labels may be
     * swapped. A new list is made on each successful callback.
     */
    public List payTypes;
    /**
     * Maps each payList label to its method. A duplicate label overwrites the earlier method,
     * while payTypes keeps both copies.
     */
    public Map payMethods;

    public String tintColor;
    public String productName;

    private boolean initialized;


    public QuickPayFlow() {
        tintColor = "";
        // Needs PayAssistant's session to exist, because order starts as the session's OrderInfo.
        // The strings start empty rather than null, but apPayOrderId, payTypes and payMethods are
        // left null here.
        order = PayAssistant.getInstance().session.orderInfo;
        payData = new JSONObject();
        extraText = "";
        apOrderId = "";
        apSubTime = "";
        transAmount = "";
        transCurrency = "";
        userId = "";
        payPwdSeted = "";
        productName = "";
    }

    /**
     * Opens the FirstQuickPay page with the given JSON as its data and the forget_pay_pwd_title
     * string as its title. A JSON error is only printed, and the page still opens with whatever
     * was put so far.
     */
    public static void startFirstQuickPay(JSONObject jsonObject) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("name", "FirstQuickPay");
            jo.put("data", jsonObject);
            jo.put("title", PayAssistant.getInstance().session.context.getString(R.string.forget_pay_pwd_title));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PayAssistant.getInstance().openPage(jo);
    }

    /**
     * 处理 ap 订单回调：整理支付方式与卡列表，并打开相应页面
     */
    public void callBackApOrder(JSONObject callbackJson) {
        // The current controller serves as the dialog Context and is dereferenced on both error
        // paths.
        Context activity = PayAssistant.getInstance().session.currentController;
        // Any responseCode other than "0", including a missing one read as "", shows errorMsg, and
        // confirming ends the payment.
        if (!"0".equals(callbackJson.optString("responseCode"))) {
            AlertHelper.showDialog(activity, callbackJson.optString("errorMsg"), activity.getString(R.string.clientEngine_showAlert_PositiveButton_text), new ErrorDialogListener(this));
        } else if (callbackJson.optString("responseCode") == null) {
            AlertHelper.showDialog(activity, activity.getString(R.string.netconnect_result_default), activity.getString(R.string.clientEngine_showAlert_PositiveButton_text), new NullResponseDialogListener(this));
        } else {
            // On success, the ap order fields are copied onto this flow, where later requests such
            // as reqAuthenticPayCode read apOrderId.
            apOrderId = callbackJson.optString("apOrderId");
            apSubTime = callbackJson.optString("apSubTime");
            transAmount = callbackJson.optString("transAmount");
            transCurrency = callbackJson.optString("transCurrency");
            userId = callbackJson.optString("userId");
            // optString gives "" for a missing userId, so the empty check decides. With no user,
            // payPwdSeted becomes "1", which rules out the SetPayPwd page.
            if(userId.equals("")||userId==null) {
                payPwdSeted="1";
            }else{
                payPwdSeted=callbackJson.optString("payPwdSeted");
            }
            JSONArray cards = new JSONArray();
            // This is the page's order-summary JSON, separate from the order field. Its amount and
            // currency come from the callback, not from the merchant order.
            JSONObject orderInfo = new JSONObject();
            payTypes = new ArrayList();
            payMethods = new HashMap();
            try {
                orderInfo.put("merchantId", order.merchantId);
                orderInfo.put("productName", order.productName);
                orderInfo.put("mOrderId", order.orderId);
                orderInfo.put("apOrderId", apOrderId);
                orderInfo.put("transAmount", callbackJson.optString("transAmount"));
                orderInfo.put("transCurrency", callbackJson.optString("transCurrency"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // With an apOrderId, cards come from each payList entry's nested list. Without one,
            // they come from a top-level list sharing one top-level label, and payTypes stays
            // empty.
            if (!apOrderId.equals("")) {
                // Requires payList to be present whenever apOrderId is non-empty, because its
                // length is read on each pass.
                for (int i = 0; i < callbackJson.optJSONArray("payList").length(); i++) {
                    JSONObject jsonObject = callbackJson.optJSONArray("payList").optJSONObject(i);
                    payTypes.add(jsonObject.optString("label"));
                    payMethods.put(jsonObject.optString("label"), jsonObject.optString("method"));
                    // An entry with no nested list still adds its label and method, but no cards.
                    if (jsonObject.optJSONArray("list") == null) continue;
                    for (int j = 0; j < jsonObject.optJSONArray("list").length(); j++) {
                        // Null entries are skipped, so cards holds only objects and the
                        // filters below can read every element.
                        if (jsonObject.optJSONArray("list").optJSONObject(j) == null) continue;
                        try {
                            // Each card object is changed in place and then added to cards.
                            // Because pageData later holds this same payList, the added label and
                            // cardTypeLabel also appear there.
                            jsonObject.optJSONArray("list").optJSONObject(j).put("label", jsonObject.optString("label"));
                            // cardTypeLabel comes first from the group label (deposit, credit or
                            // B2C string). Only when no group label matches does it come from
                            // cardType: "00" maps to credit_card and "01" to deposit_card. Any
                            // other card gets no cardTypeLabel.
                            if (jsonObject.optString("label").equals("借记卡支付"))
                                jsonObject.optJSONArray("list").optJSONObject(j).put("cardTypeLabel", PayAssistant.getInstance().session.context.getString(R.string.deposit_card));
                            else if (jsonObject.optString("label").equals("信用卡支付"))
                                jsonObject.optJSONArray("list").optJSONObject(j).put("cardTypeLabel", PayAssistant.getInstance().session.context.getString(R.string.credit_card));
                            else if (jsonObject.optString("label").equals("网银B2C支付"))
                                jsonObject.optJSONArray("list").optJSONObject(j).put("cardTypeLabel", PayAssistant.getInstance().session.context.getString(R.string.web_bank_b2c));
                            else if (jsonObject.optJSONArray("list").optJSONObject(j).optString("cardType").equals("00"))
                                jsonObject.optJSONArray("list").optJSONObject(j).put("cardTypeLabel", PayAssistant.getInstance().session.context.getString(R.string.credit_card));
                            else if (jsonObject.optJSONArray("list").optJSONObject(j).optString("cardType").equals("01"))
                                jsonObject.optJSONArray("list").optJSONObject(j).put("cardTypeLabel", PayAssistant.getInstance().session.context.getString(R.string.deposit_card));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        cards.put(jsonObject.optJSONArray("list").optJSONObject(j));
                    }
                }
            } else if (callbackJson.optJSONArray("list") != null) {
                // Same labelling as above, but every card takes the callback's single top-level
                // label.
                for (int i = 0; i < callbackJson.optJSONArray("list").length(); i++) {
                    if (callbackJson.optJSONArray("list").optJSONObject(i) == null) continue;
                    try {
                        callbackJson.optJSONArray("list").optJSONObject(i).put("label", callbackJson.optString("label"));
                        if (callbackJson.optString("label").equals("借记卡支付"))
                            callbackJson.optJSONArray("list").optJSONObject(i).put("cardTypeLabel", PayAssistant.getInstance().session.context.getString(R.string.deposit_card));
                        else if (callbackJson.optString("label").equals("信用卡支付"))
                            callbackJson.optJSONArray("list").optJSONObject(i).put("cardTypeLabel", PayAssistant.getInstance().session.context.getString(R.string.credit_card));
                        else if (callbackJson.optString("label").equals("网银B2C支付"))
                            callbackJson.optJSONArray("list").optJSONObject(i).put("cardTypeLabel", PayAssistant.getInstance().session.context.getString(R.string.web_bank_b2c));
                        else if (callbackJson.optJSONArray("list").optJSONObject(i).optString("cardType").equals("00"))
                            callbackJson.optJSONArray("list").optJSONObject(i).put("cardTypeLabel", PayAssistant.getInstance().session.context.getString(R.string.credit_card));
                        else if (callbackJson.optJSONArray("list").optJSONObject(i).optString("cardType").equals("01"))
                            callbackJson.optJSONArray("list").optJSONObject(i).put("cardTypeLabel", PayAssistant.getInstance().session.context.getString(R.string.deposit_card));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    cards.put(callbackJson.optJSONArray("list").optJSONObject(i));
                }
            }
            // Both indexes default to 0 and keep the last match. Example: payTypes [debit, credit]
            // gives creditIndex 1 and debitIndex 0, so the check below swaps them. With an empty
            // payTypes both stay 0, and the check stops before reading the list.
            int creditIndex = 0;
            int debitIndex = 0;
            for (int i = 0; i < payTypes.size(); i++) {
                if (payTypes.get(i).equals("信用卡支付")) {
                    creditIndex = i;
                } else if (payTypes.get(i).equals("借记卡支付")) {
                    debitIndex = i;
                }
            }
            // Puts the credit card label ahead of the debit label in payTypes when both are there;
            // payMethods keys are left unchanged.
            if (creditIndex > debitIndex && "借记卡支付".equals(payTypes.get(debitIndex)))  {
                payTypes.set(debitIndex, "信用卡支付");
                payTypes.set(creditIndex, "借记卡支付");
            }
            // Cards are rebuilt in two passes, credit_card labels first and then deposit_card.
            // Cards labelled B2C, or with no cardTypeLabel, are left out of cardList.
            JSONArray sortedCards = new JSONArray();
            for (int i = 0; i < cards.length(); i++) {
                if (cards.optJSONObject(i).optString("cardTypeLabel").equals(PayAssistant.getInstance().session.context.getString(R.string.credit_card)))
                    sortedCards.put(cards.optJSONObject(i));
            }
            for (int i = 0; i < cards.length(); i++) {
                if (cards.optJSONObject(i).optString("cardTypeLabel").equals(PayAssistant.getInstance().session.context.getString(R.string.deposit_card)))
                    sortedCards.put(cards.optJSONObject(i));
            }
            boolean noCardFlag = false;
            // True when neither pass kept a card, for example when only B2C cards or no cards came
            // back.
            if (sortedCards.optJSONObject(0) == null) {
                noCardFlag = true;
            }
            JSONObject pageData = new JSONObject();
            try {
                pageData.put("payPwdSeted", payPwdSeted);
                pageData.put("payList", callbackJson.optJSONArray("payList"));
                pageData.put("cardList", sortedCards);
                pageData.put("strPayData", callbackJson.optJSONObject("strPayData"));
                pageData.put("orderInfo", orderInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            this.initialized = true;
            JSONObject jo = new JSONObject();
            try {
                // CardList opens whenever a card is available or there is no apOrderId. The
                // first-pay pages are used only for an ap order with no listed card.
                if (!noCardFlag || apOrderId.equals("")) {
                    jo.put("name", "CardList");
                    jo.put("title", PayAssistant.getInstance().session.context.getString(R.string.card_list));
                } else {
                    // Among the first-pay pages, payPwdSeted "0" opens SetPayPwd with setPayPwd
                    // true in the data. Otherwise a single pay type opens CardNoInput20 and
                    // several open PayTypeSelect, both without a title.
                    if (payPwdSeted.equals("0")) {
                        pageData.put("setPayPwd", true);
                        jo.put("name", "SetPayPwd");
                        jo.put("title", PayAssistant.getInstance().session.context.getString(R.string.card_list));
                    } else if (payTypes.size() == 1) {
                        jo.put("name", "CardNoInput20");
                    } else {
                        jo.put("name", "PayTypeSelect");
                    }
                    jo.put("firstPay", true);
                }
                jo.put("data", pageData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            PayAssistant.getInstance().openPage(jo);
        }
    }

    /**
     * Shows the abort_pay message dialog with an AbortDialogListener, whose click finishes the
     * controller with evvinia_pay_fail.
     */
    public void abortPay() {
        AlertHelper.showResMessageDialog(PayAssistant.getInstance().session.currentController, R.string.abort_pay, new AbortDialogListener(this), R.string.clientEngine_showAlert_NegativeButton_text);
    }

    public void requestAuthCode(JSONObject jsonObject) {
        // actionType picks the command: resetPayPwd, reqQuickPayCode and reqAuthenticPayCode each
        // have their own. Any other value, including a missing one, sends Apay.reqAddCardAuthCode.
        if ("resetPayPwd".equals(jsonObject.optString("actionType"))) {

            PayCallDispatcher.sendCommand("Apay.reqAuthCode", jsonObject);
        } else if("reqQuickPayCode".equals(jsonObject.optString("actionType"))){
            PayCallDispatcher.sendCommand("Apay.reqQuickPayCode", jsonObject);
        }else if("reqAuthenticPayCode".equals(jsonObject.optString("actionType"))){
            try {
                // Only the authentic-pay request gets this flow's apOrderId, which replaces any
                // apOrderId already in the JSON and is "" before a successful callback.
                jsonObject.put("apOrderId",apOrderId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            PayCallDispatcher.sendCommand("Apay.reqAuthenticPayCode", jsonObject);
        } else {
            PayCallDispatcher.sendCommand("Apay.reqAddCardAuthCode", jsonObject);
        }
    }

    public void addCard(JSONObject jsonObject) {
        // Forwards the page's JSON unchanged as Apay.addCard.
        PayCallDispatcher.sendCommand("Apay.addCard", jsonObject);
    }

    public void deleteCard(JSONObject jsonObject) {
        // Forwards the page's JSON unchanged as Apay.deleteCard.
        PayCallDispatcher.sendCommand("Apay.deleteCard", jsonObject);
    }

}
