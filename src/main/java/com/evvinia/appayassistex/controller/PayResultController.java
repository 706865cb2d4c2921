/*
 * Shows the outcome of a bind or a payment from formData.data. bindCard shows the bind-success
 * text; otherwise the text is built from transAmount. onConfirm and onBackPressed act the same
 * way. In the addBindCard case they return result 30 with the card as JSON in the addedCard extra.
 * Otherwise they finish with evvinia_bind_success or evvinia_pay_success.
 */
package com.evvinia.appayassistex.controller;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import com.evvinia.appayassistex.util.ShapeFactory;
import com.evvinia.appayassistex.uygur.R;
import com.evvinia.appayassistex.uygur.UygurButton;
import com.evvinia.appayassistex.uygur.UygurTextView;

import org.json.JSONException;
import org.json.JSONObject;

public class PayResultController extends PayCallDispatcher {

	private UygurTextView messageText;

	/**
	 * Turns the payCardInfo record from FirstQuickPayController into readable keys: QYKH becomes
	 * cardNo, YHMC bankName, YHID bankCode, and YHKZ cardType.
	 */
	private String buildCardJson() {
		JSONObject cardInfo = formData.optJSONObject("data").optJSONObject(
				"payCardInfo");
		JSONObject cardInfoResult = new JSONObject();
		try {
			cardInfoResult.put("cardNo", cardInfo.optString("QYKH"));
			cardInfoResult.put("bankName", cardInfo.optString("YHMC"));
			cardInfoResult.put("bankCode", cardInfo.optString("YHID"));
			cardInfoResult.put("cardType", cardInfo.optString("YHKZ"));
			// A YHKZ of "00" is labelled credit; any other value is labelled debit.
			if (cardInfo.optString("YHKZ").equals("00")) {
				cardInfoResult.put("cardTypeLabel",
						getString(R.string.credit_card));
			} else {
				cardInfoResult
						.put("cardTypeLabel", getString(R.string.debit_card));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return cardInfoResult.toString();
	}

	@Override
	protected final void setLayout() {
		setContentView(R.layout.activity_pay_result_controller);
	}

	@Override
	protected final String getTitleText() {
		return formData.optString("title");
	}

	@Override
	protected final String getSubtitle() {
		return null;
	}

	@Override
	public void onBackPressed() {
		if (formData.optJSONObject("data").optBoolean("addBindCard")) {
			Intent resultIntent = new Intent();
			resultIntent.putExtra("addedCard", buildCardJson());
			// Code 30 is forwarded by FirstQuickPayController.onActivityResult, which then closes
			// as well.
			setResult(30, resultIntent);
			finish();
		} else {
			if (formData.optJSONObject("data").optBoolean("bindCard")) {
				finishWithResult("evvinia_bind_success");
			} else {
				finishWithResult("evvinia_pay_success");
			}
		}
	}

	/**
	 * Same branches as onBackPressed: add-card first, then bind, then pay.
	 */
	public void onConfirm(View view) {
		if (formData.optJSONObject("data").optBoolean("addBindCard")) {
			Intent resultIntent = new Intent();
			resultIntent.putExtra("addedCard", buildCardJson());
			setResult(30, resultIntent);
			finish();
		} else {
			if (formData.optJSONObject("data").optBoolean("bindCard")) {
				finishWithResult("evvinia_bind_success");
			} else {
				finishWithResult("evvinia_pay_success");
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (formData == null) {
			finish();
		} else {
			messageText = (UygurTextView) findViewById(R.id.message);
			UygurButton confirmButton = (UygurButton) findViewById(R.id.pay_btn_confirm);
			if (formData.optJSONObject("data").optBoolean("bindCard")) {
				messageText.setText(R.string.bind_card_ok);
				// In the add-card flow, the button text points back to the card list.
				if(formData.optJSONObject("data").optBoolean("addBindCard")){
					confirmButton.setText(R.string.goback_card_list);
				}
			} else {
				String transAmount = formData.optJSONObject("data").optString(
						"transAmount");
				// transAmount is placed into payResultMsg, and the result is rendered as HTML; a
				// missing amount becomes "".
				messageText
						.setText(Html.fromHtml(getString(
								R.string.payResultMsg, transAmount)));
			}
			if (ShapeFactory.createRoundedBackground() != null) {
				confirmButton.setBackgroundDrawable(ShapeFactory
						.createRoundedBackground());
			}
		}
	}
}
