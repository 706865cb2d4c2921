/*
 * Card-number entry page that checks a number and hands it to the next payment page. goNext
 * removes spaces, runs the Luhn check, refuses numbers already present in formData's cardList and
 * sends Apay.mobilePayCheckCard. findViewByName maps "mobilePayCheckCard" to the decor view, so
 * its reply reaches applyProperty, which opens AuthenticPay20 when ZFLX is "01" and SignCard
 * otherwise. onCreate gives the clearable card field the inherited watcher and hides the pay-type
 * spinner.
 */
package com.evvinia.appayassistex20.controller;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Spinner;

import com.evvinia.appayassistex.PayAssistant;
import com.evvinia.appayassistex.controller.CardNoInputController;
import com.evvinia.appayassistex.controller.PayCallDispatcher;
import com.evvinia.appayassistex.uygur.R;
import com.evvinia.appayassistex.uygur.UygurButton;
import com.evvinia.appayassistex.util.CardValidator;
import com.evvinia.appayassistex.util.ShapeFactory;
import com.evvinia.appayassistex.widget.EditTextWithClearBtn;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardNoInputController20 extends CardNoInputController {
	
	/**
	 * Bound and given the card-number watcher in onCreate; goNext reads the number from it.
	 */
	public EditTextWithClearBtn clearableCardNoEdit;

	@Override
	public View findViewByName(String eventName) {
		return eventName == null ? null : 
			"mobilePayCheckCard".equals(eventName) ? getWindow().getDecorView() :
				super.findViewByName(eventName);
	}
	@Override
	public void applyProperty(View view, String key, Object value) {
		if (view == null || key == null) return;

		if(key.equals("mobilePayCheckCard")) {
			try {
				// value must be a JSONObject, or the cast throws ClassCastException.
				JSONObject realValue = (JSONObject) value;
				// If returnParam is an array, its first object is read and the method logs and
				// returns; when it is an object, getJSONArray throws JSONException, which is
				// caught, so the flow continues below.
				JSONObject returnParam = realValue.getJSONArray("returnParam").getJSONObject(0);
				if(returnParam != null ) {
					Log.e("error","returnParam is an array!!!");
					return;

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Only an object-valued returnParam gets past this line.
			if (((JSONObject) value).optJSONObject("returnParam") == null) return;

			JSONObject data = new JSONObject();
			try {
				// The next page receives cardNo, returnParam and paramList under "data";
				// AuthenticPayController20 reads returnParam and paramList from there.
				data.put("cardNo", ((JSONObject) value).optString("cardNo"));
				data.put("returnParam", ((JSONObject) value).optJSONObject("returnParam"));
				data.put("paramList", ((JSONObject) value).optJSONArray("paramList"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			JSONObject msg = new JSONObject();
			try {

				// ZFLX "01" leads to AuthenticPay20; any other value, including a missing one,
				// leads to SignCard.
				if (((JSONObject) value).optJSONObject("returnParam").optString("ZFLX").equals("01")) {
					msg.put("name", "AuthenticPay20");
				}else {

					msg.put("name", "SignCard");
				}
				msg.put("data", data);
				msg.put("title", getString(R.string.input_pay_info_title));

			} catch (JSONException e) {
				e.printStackTrace();
			}
			PayAssistant.getInstance().openPage(msg);
		}
			// Runs for every key, including mobilePayCheckCard once its page has been opened.
			super.applyProperty(view, key, value);
	}


	@Override
	public void goNext(View view) {
        // Spaces are stripped before checking: "1234 5678" becomes "12345678", and the stripped
        // value stays in cardNo.
        cardNo =clearableCardNoEdit.getText().toString();

		StringBuffer sb = new StringBuffer();
		String[] cardArr = cardNo.split(" ");
		for(int i=0; i<cardArr.length; i++) {
			sb.append(cardArr[i]);
		}
		cardNo = sb.toString();
		if(CardValidator.isValidLuhn(cardNo)) {
			JSONObject data = new JSONObject();
			try {
				data.put("cardNo", cardNo);
				data.put("apOrderId", formData.optJSONObject("data").optJSONObject("orderInfo").optString("apOrderId"));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// judge if the card is already authed 
			JSONArray cardList = formData.optJSONObject("data").optJSONArray("cardList");
			// Exact string match against each cardNo in cardList; cardList must exist, since its
			// length is read directly.
			final int len = cardList.length();
			for (int i = 0; i < len; i++) {
				JSONObject card = cardList.optJSONObject(i);
				String boundCardNo = card.optString("cardNo");
				if (boundCardNo.equals(cardNo)) {
					PayAssistant.getInstance().showMessage(getString(R.string.authed_card));
					return;
				}
			}

			// Sent only after the Luhn check passes and no bound card matches.
			PayCallDispatcher.sendCommand("Apay.mobilePayCheckCard", data);
		} else {
			PayAssistant.getInstance().showMessage(getString(R.string.input_correct_cardno));
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(formData == null) {
			this.finish();
		}else {


			JSONObject obj = formData.optJSONObject("data");
			obj.toString();	
			clearableCardNoEdit = (EditTextWithClearBtn) findViewById(R.id.card_No);
			// The inherited pay-type spinner is hidden on this page.
			payTypeSpinner = (Spinner) findViewById(R.id.sp_payType);
			payTypeSpinner.setVisibility(View.GONE);
			
			bindCardNoWatcher(clearableCardNoEdit);

			if (ShapeFactory.createRoundedBackground() != null) {
				UygurButton nextbtn = (UygurButton) findViewById(R.id.btn_goNext);
				nextbtn.setBackgroundDrawable(ShapeFactory.createRoundedBackground());
			}

		}

	}
}
