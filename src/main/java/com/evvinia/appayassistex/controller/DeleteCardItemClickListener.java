/*
 * Taps on the delete list open DeleteCard20 with the tapped entry as its data.
 */
package com.evvinia.appayassistex.controller;

import android.view.View;
import android.widget.AdapterView;

import com.evvinia.appayassistex.PayAssistant;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens the DeleteCard20 page for the tapped card. The card entry itself is its data, so it keeps
 * label, cardNo, cardTypeLabel, bankName and bankCode.
 */
final class DeleteCardItemClickListener implements AdapterView.OnItemClickListener {

	final DeleteCardListController controller;

	DeleteCardItemClickListener(DeleteCardListController deleteCardListController) {
		this.controller = deleteCardListController;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		JSONObject json = new JSONObject();
		try {
			json.put("name", "DeleteCard20");
			// The entry is passed as it is, and openPage sends the whole descriptor as form data.
			// position must follow cardList order.
			json.put("data", controller.cardList.optJSONObject(position));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		PayAssistant.getInstance().openPage(json);
	}
}
