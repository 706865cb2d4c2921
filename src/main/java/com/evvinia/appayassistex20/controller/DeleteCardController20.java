/*
 * Card-deletion page that sends Apay.deleteMobileCard and returns the outcome to its caller.
 * onCreate hides the mobile, payment-password and forget-password rows after the superclass builds
 * the page. goNext prepares a cipher key, hands it to payPwdEdit, reads the password output and
 * sends it with the card number from formData. finishWithDeletedCard returns result code 20 with
 * the deleted card described as JSON.
 */
package com.evvinia.appayassistex20.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.evvinia.appayassistex.crypto.CipherKeyManager;
import com.evvinia.appayassistex.controller.DeleteCardController;
import com.evvinia.appayassistex.controller.PayCallDispatcher;
import com.evvinia.appayassistex.uygur.R;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteCardController20 extends DeleteCardController {

	/**
	 * Static, so the last key prepared by any instance's goNext is shared by all instances.
	 */
	private static String cipherKey;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout mobileInputItem = (LinearLayout) findViewById(R.id.mobile_input_item);
		LinearLayout payPwdItem = (LinearLayout) findViewById(R.id.pay_pwd_item);
		LinearLayout forget_pwdbtn = (LinearLayout) findViewById(R.id.forget_pwd_btn);
		mobileInputItem.setVisibility(View.GONE);
		payPwdItem.setVisibility(View.GONE);
		forget_pwdbtn.setVisibility(View.GONE);
	}	
	
	@Override
	public final void finishWithDeletedCard() {
		Intent mIntent = new Intent();
		JSONObject deletedCardRes = new JSONObject();
		// deletedCard takes the current cardNo, so the result names the card that was removed.
		deletedCard = cardNo;
		try {
			deletedCardRes.put("deletedCardType", cardTypeLabel);
			deletedCardRes.put("deletedCard", deletedCard);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The caller receives the JSON as a string extra under "deletedCard", with result code 20.
		mIntent.putExtra("deletedCard", deletedCardRes.toString());
		setResult(20, mIntent);
		finish();
	}
	
	@Override
	public void goNext(View view) {
		 
		JSONObject deleteParams = new JSONObject();

		// prepare() runs before cipherKey is read, and the key is set on payPwdEdit before
		// getOutput1 is called.
		CipherKeyManager cm = CipherKeyManager.getInstance();
		cm.prepare();
		cipherKey = cm.cipherKey;
		payPwdEdit.setCipherKey(cipherKey);
		String payPwd = payPwdEdit.getOutput1();

		try {
			// getString throws JSONException when data has no cardNo; the catch then lets the
			// request go out without it.
			deleteParams.put("cardNo", this.formData.optJSONObject("data").getString("cardNo"));
			deleteParams.put("payPwd", payPwd);
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		
		PayCallDispatcher.sendCommand("Apay.deleteMobileCard", deleteParams);
	}
}
