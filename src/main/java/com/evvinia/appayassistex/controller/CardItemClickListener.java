/*
 * Taps on the card list send Apay.mobilePayCheckCard with the tapped card's number and the order
 * id. CommandBridge then applies the reply to the current page.
 */
package com.evvinia.appayassistex.controller;

import android.view.View;
import android.widget.AdapterView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * With an order, a tap on a bound card checks it for this payment; the reply opens the next page.
 * Without an order the list only manages cards, so a tap does nothing.
 */
final class CardItemClickListener implements AdapterView.OnItemClickListener {

	final CardListController controller;

	CardItemClickListener(CardListController cardListController) {
		this.controller = cardListController;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// apOrderId must be non-null; an empty string means there is no order.
		if (controller.apOrderId.equals(""))
			return;
		JSONObject params = new JSONObject();
		try {
			// position indexes cardList directly, so the list rows must follow cardList order.
			params.put("cardNo", controller.cardList.optJSONObject(position).optString("cardNo"));
			params.put("apOrderId", controller.apOrderId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		PayCallDispatcher.sendCommand("Apay.mobilePayCheckCard", params);
	}
}
