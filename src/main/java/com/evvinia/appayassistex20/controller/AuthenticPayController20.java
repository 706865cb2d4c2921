/*
 * Collects the extra payment details for one card and submits them. onCreate splits the paramList
 * in formData into the order entry, the card entry (whose bank name it localizes) and the
 * remaining entries, then setupViews fills the summary and reveals one input row per remaining
 * key. mobileVerifyReq sends the verification-code request, and applyProperty records its reply in
 * codeRequested and canRequestCode. goNext checks those flags, validates the fields for card type
 * "01" (PIN) or "00" (expiry and CVV2), copies them into returnParam under both long and short
 * keys and sends it. The "mobilePay" reply opens the PayResult page.
 */
package com.evvinia.appayassistex20.controller;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import apmp.cn.evvinia.passguard.APMPPassGuardEdit;

import com.evvinia.appayassistex.PayAssistant;
import com.evvinia.appayassistex.crypto.CipherKeyManager;
import com.evvinia.appayassistex.crypto.PinEncryptor;
import com.evvinia.appayassistex.controller.PayCallDispatcher;
import com.evvinia.appayassistex.dialog.AlertHelper;
import com.evvinia.appayassistex.util.AmountFormatter;
import com.evvinia.appayassistex.util.CardValidator;
import com.evvinia.appayassistex.util.ShapeFactory;
import com.evvinia.appayassistex.uygur.R;
import com.evvinia.appayassistex.uygur.UygurButton;
import com.evvinia.appayassistex.uygur.UygurEditText;
import com.evvinia.appayassistex.uygur.UygurTextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Payment-info page for a chosen card. It builds its form from the "paramList" in formData and sends
 * "Apay.mobilePay". The ORDERVIEW and CARDVIEW entries fill the fixed fields, and every other
 * entry reveals one optional input row.
 */
public class AuthenticPayController20 extends PayCallDispatcher {

	private UygurTextView bankNameText;
	private UygurTextView cardNoText;
	private UygurTextView cardTypeText;

	private UygurTextView productNameText;
	private UygurTextView merchantNameText;
	private UygurTextView orderIdText;
	private UygurTextView transAmountText;
	
	private CheckBox licenseCheckBox;

	/**
	 * Bound in onCreate; applyProperty disables it when "startTimer" arrives, just before starting
	 * an AuthCodeCountDownTimer.
	 */
	UygurButton mobileVerifyButton;
	/**
	 * This is a boxed Boolean, so it must be set before goNext unboxes it. onCreate sets it
	 * whenever formData is present.
	 */
	private Boolean codeRequested; // a verification code has been requested

	private UygurEditText  expiredDateEdit;
	private UygurEditText  cvv2Edit;
	private UygurEditText  mobileEdit;
	private UygurEditText  authCodeEdit;


	private UygurTextView mobileToText;	
	private APMPPassGuardEdit pinEdit;

	/**
	 * Prefilled number from the SJHM entry's "text"; when non-empty it takes priority over
	 * mobileEdit in goNext and mobileVerifyReq.
	 */
	private String mobileNumber;

	private Dialog cvv2HelpDialog;

	private Dialog expiredDateHelpDialog;

	/**
	 * The "returnParam" object from formData's data, changed in place: goNext writes the entered
	 * values into it and sends it whole with Apay.mobilePay, so values from an earlier failed
	 * attempt stay in it.
	 */
	private JSONObject returnParam;

	private JSONObject orderView;
	private JSONObject cardView;
	private JSONArray paramList;
	/**
	 * Every paramList entry whose widget is neither ORDERVIEW nor CARDVIEW, in their original
	 * order; setupViews turns each known key into a visible row and ignores unknown keys.
	 */
	private JSONArray extraParams;

	/**
	 * True until mobileVerifyReq sends a request, and true again once the reply arrives; goNext
	 * uses it only to pick which message to show when no code has been requested yet.
	 */
	private Boolean canRequestCode;

	@Override
	protected final View findViewByName(String viewName) {
		// These four event names all resolve to the window's decor view, so applyProperty gets a
		// non-null view for them. Any other name uses the superclass lookup.
		return viewName == null ? null : "verifyCd".equals(viewName) ? getWindow()
				.getDecorView() : "reqPayCodeForMobile".equals(viewName) ? getWindow()
						.getDecorView() : "mobilePay".equals(viewName) ? getWindow()
								.getDecorView() : "mobileVerifyView".equals(viewName) ? getWindow()
										.getDecorView() : super.findViewByName(viewName);
	}

	@Override
	protected final void setLayout() {
		setContentView(R.layout.activity_card_info_input_controller_20);
	}

	@Override
	protected final void applyProperty(View view, String key, Object value) {
		if (view == null || key == null)
			return;

		// Disables the request button and starts the countdown, then still passes the key on to
		// super.applyProperty.
		if (key.equals("startTimer")) {
			mobileVerifyButton.setEnabled(false);
			new AuthCodeCountDownTimer(this).start();
		}else if (key.equals("reqPayCodeForMobile")) {
			// Reply to the code request: both flags become true so goNext accepts the form, and
			// the early return keeps super.applyProperty from seeing this key.
			Log.e("value",value.toString());
			codeRequested = true;
			canRequestCode = true;
			return;
		}else if (key.equals("mobilePay")) {
			// Reply to Apay.mobilePay: opens the PayResult page with the formatted amount from
			// orderView, then falls through to super.applyProperty.
			JSONObject paydata = new JSONObject();
			try {
				paydata.put("transAmount", AmountFormatter.formatAmount(orderView.optJSONObject("value").optString("transAmount")));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			JSONObject payResult = new JSONObject();
			try {
				payResult.put("name", "PayResult");
				payResult.put("data", paydata);
				payResult.put("title", getString(R.string.pay_result));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			PayAssistant.getInstance().openPage(payResult);
		}else if (key.equals("code")) {
			// The "code" key is swallowed here and never reaches super.applyProperty.
			return;
		}

		super.applyProperty(view, key, value);
	}

	@Override
	protected final String getTitleText() {
		return formData.optString("title");
	}

	@Override
	protected final String getSubtitle() {
		return null;
	}

	/**
	 * Maps an inputLimit string to an InputType class: "NUMBER" or "NUMBER|DESC" gives
	 * TYPE_CLASS_NUMBER, "PHONE" gives TYPE_CLASS_PHONE, and anything else, including the empty
	 * string optString returns for a missing key, gives TYPE_CLASS_TEXT.
	 */
	private static int toInputType(String dataType) {
		if (dataType.equals("NUMBER") || dataType.equals("NUMBER|DESC")) {
			return InputType.TYPE_CLASS_NUMBER;
		}

		if (dataType.equals("PHONE")) {
			return InputType.TYPE_CLASS_PHONE;
		}

		return InputType.TYPE_CLASS_TEXT;
	}	

	/**
	 * Needs cardView, orderView, returnParam and extraParams from onCreate; every
	 * optJSONObject("value") call here assumes that object exists.
	 */
	private void setupViews() {

		ImageView bankLogo = (ImageView) findViewById(R.id.bank_logo);

		// An empty bankCode shows defaultlogo; otherwise the drawable is looked up by the bankCode
		// name, and getIdentifier returns 0 when no drawable has that name.
		bankLogo.setImageResource((cardView.optJSONObject("value").optString("bankCode").equals(""))? R.drawable.defaultlogo:this.getResources().getIdentifier(cardView.optJSONObject("value").optString("bankCode"), "drawable",getPackageName()));


		bankNameText = (UygurTextView) findViewById(R.id.bank_name);
		cardNoText = (UygurTextView) findViewById(R.id.card_No);
		cardTypeText = (UygurTextView) findViewById(R.id.card_type);

		productNameText = (UygurTextView) findViewById(R.id.product_name);
		merchantNameText = (UygurTextView) findViewById(R.id.merchant_name);
		orderIdText = (UygurTextView) findViewById(R.id.mOrder_Id);
		transAmountText = (UygurTextView) findViewById(R.id.trans_amount);

		licenseCheckBox = (CheckBox) findViewById(R.id.agree_license);

		// bankName was written into cardView's value by onCreate.
		bankNameText.setText(cardView.optJSONObject("value").optString("bankName"));
		cardNoText.setText(CardValidator.maskCardNumber(returnParam.optString("YHKH")));
		LinearLayout licenseitem = (LinearLayout) findViewById(R.id.agree_license_item);

		licenseitem.setVisibility(View.VISIBLE);

		// Card type "00" is labeled credit and "01" deposit; any other value leaves the label as
		// it is.
		if (cardView.optJSONObject("value").optString("cardType").equals("00")) {
			cardTypeText.setText(R.string.credit_card);
		} else if (cardView.optJSONObject("value").optString("cardType").equals("01")) {
			cardTypeText.setText(R.string.deposit_card);

		}

		productNameText.setText(orderView.optJSONObject("value").optString("productName"));
		merchantNameText.setText(orderView.optJSONObject("value").optString("merchantName"));
		orderIdText.setText(orderView.optJSONObject("value").optString("mOrderId"));
		transAmountText
		.setText(AmountFormatter.formatAmount(orderView.optJSONObject("value").optString("transAmount")));

		// Each known key reveals its row; a repeated key just reconfigures the same row, and
		// unknown keys are skipped.
		for (int i = 0; i < extraParams.length(); i++) {
			final JSONObject obj = extraParams.optJSONObject(i);
			final String key = obj.optString("key");

			if (key.equals("KYXQ")) {
				LinearLayout expired_dateitem = (LinearLayout) findViewById(R.id.expired_date_item);
				expiredDateEdit = (UygurEditText) findViewById(R.id.expired_date);
				expired_dateitem.setVisibility(View.VISIBLE);

				if (!TextUtils.isEmpty(obj.optString("hint"))) {
					expiredDateEdit.setHint(obj.optString("hint"));
				}
				expiredDateEdit.setInputType(toInputType(obj.optString("inputLimit")));
				// maxLen goes through Integer.parseInt, so a missing or non-numeric maxLen throws
				// NumberFormatException; the same holds for the CVV2, DXYZ and editable SJHM rows.
				expiredDateEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
						Integer.parseInt(obj.optString("maxLen"))) });
			} else if (key.equals("CVV2")) {
				LinearLayout cvv2item = (LinearLayout) findViewById(R.id.cvv2_item);
				cvv2Edit = (UygurEditText) findViewById(R.id.cvv2);
				cvv2item.setVisibility(View.VISIBLE);

				if (!TextUtils.isEmpty(obj.optString("hint"))) {
					cvv2Edit.setHint(obj.optString("hint"));
				}
				cvv2Edit.setInputType(toInputType(obj.optString("inputLimit")));
				cvv2Edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(Integer.parseInt(obj.optString("maxLen"))) });
			} else if (key.equals("SJHM")) {
				// A non-empty "text" means the number is known: it is shown masked and read-only,
				// and goNext uses it directly; otherwise the editable mobile row is shown.
				mobileNumber = obj.optString("text");
				if(!mobileNumber.equals("") && mobileNumber != null){

					LinearLayout mobile_toitem = (LinearLayout) findViewById(R.id.mobile_to_item);
					mobileToText = (UygurTextView) findViewById(R.id.mobile_to);

					mobile_toitem.setVisibility(View.VISIBLE);		
					mobileToText.setText(CardValidator.maskMobile(mobileNumber));
					mobileToText.setInputType(toInputType(obj.optString("inputLimit")));							


				}else{

					LinearLayout mobileItem = (LinearLayout) findViewById(R.id.mobile_item);
					mobileEdit = (UygurEditText) findViewById(R.id.mobile);
					mobileItem.setVisibility(View.VISIBLE);

					if (!TextUtils.isEmpty(obj.optString("hint"))) {
						mobileEdit.setHint(obj.optString("hint"));
					}
					mobileEdit.setInputType(toInputType(obj.optString("inputLimit")));
					mobileEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(Integer.parseInt(obj.optString("maxLen"))) });
				}

			} else if (key.equals("DXYZ")) {
				LinearLayout mobileverifyreqitem = (LinearLayout) findViewById(R.id.mobile_verify_req_item);
				authCodeEdit = (UygurEditText) findViewById(R.id.auth_code);
				mobileverifyreqitem.setVisibility(View.VISIBLE);

				if (!TextUtils.isEmpty(obj.optString("hint"))) {
					authCodeEdit.setHint(obj.optString("hint"));
				}
				authCodeEdit.setInputType(toInputType(obj.optString("inputLimit")));
				authCodeEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(Integer.parseInt(obj.optString("maxLen"))) });
			} else if (key.equals("PINM")) {

				LinearLayout pin_pwd_item = (LinearLayout) findViewById(R.id.pin_pwd_item);
				// The PIN field was already bound and limited to 6 characters in onCreate; here
				// only its row is shown and its hint set.
				pinEdit = (APMPPassGuardEdit)  findViewById(R.id.pin_pwd);
				pin_pwd_item.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(obj.optString("hint"))) {
					pinEdit.setHint(obj.optString("hint"));
				}

			} 

		}

		// Payment type "01" relabels the agreement only when quickPayFlow.extraText is empty; "02"
		// and "03" show the forget-password button instead.
		if (returnParam.optString("ZFLX").equals("01")) {

			if (PayAssistant.getInstance().session.quickPayFlow.extraText.equals("")) {
				UygurButton agreementTitle = (UygurButton) findViewById(R.id.agreement_title);
				agreementTitle.setText(R.string.agree_apay_license);
			}
		} else if (returnParam.optString("ZFLX").equals("02") || returnParam.optString("ZFLX").equals("03")) {
			LinearLayout forget_pwdbtn = (LinearLayout) findViewById(R.id.forget_pwd_btn);
			forget_pwdbtn.setVisibility(View.VISIBLE);	
		}


		// Applies only when YWMA is non-empty: JYMA "0004" with CZMA "02" relabels the next
		// button, and JYMA "0002" with CZMA "03" relabels the agreement.
		if (!(returnParam.optString("YWMA").length() <= 0)) {
			if (returnParam.optString("JYMA").equals("0004") && returnParam.optString("CZMA").equals("02")) {
				UygurButton nextButton = (UygurButton) findViewById(R.id.btn_goNext);
				nextButton.setText(R.string.order_btn_confirm_text);
			} else if (returnParam.optString("JYMA").equals("0002")	&& returnParam.optString("CZMA").equals("03")) {

				UygurButton agreementTitle = (UygurButton) findViewById(R.id.agreement_title);
				agreementTitle.setText(R.string.agree_debit_license);
			}
		}
		if (ShapeFactory.createRoundedBackground() != null) {
			((UygurButton) findViewById(R.id.btn_goNext))
			.setBackgroundDrawable(ShapeFactory.createRoundedBackground());
		}
		// Runs last, so for a sign flow its label replaces any agreement label set above.
		if (formData.optBoolean("sign")) { // if it is to sign new card
			UygurButton agreementTitle = (UygurButton) findViewById(R.id.agreement_title);
			agreementTitle.setText(R.string.agree_apay_license);
		}

	}

	/**
	 * Gated on codeRequested, which only the reqPayCodeForMobile reply sets to true; until then
	 * one of two messages is shown, depending on whether a request is still waiting for its reply.
	 */
	public void goNext(View view) {

		if (!codeRequested) {
			//提示没有获取验证码
			if (!canRequestCode) {					
				PayAssistant.getInstance().showMessage(getString(R.string.reget_verify_code));

			} else {

				PayAssistant.getInstance().showMessage(getString(R.string.get_verify_code_first));

			}

		} else {

			// A prefilled SJHM number wins over whatever is typed in mobileEdit.
			String mobile = null;
			if(mobileNumber != null && !mobileNumber.equals("")){
				mobile = mobileNumber;
			}else{
				mobile = mobileEdit.getText().toString();
			}
			String authCode = authCodeEdit.getText().toString();

			// Card type "01" takes the PIN path and "00" the expiry and CVV2 path; any other type
			// skips both and goes straight to the license check.
			if (cardView.optJSONObject("value").optString("cardType").equals("01")) {

				// prepare() runs before cipherKey is read, and the key is given to pinEdit before
				// the PIN is read from it; the same key is sent as "ciperKey" with the request.
				CipherKeyManager cm = CipherKeyManager.getInstance();
				cm.prepare();
				pinEdit.setCipherKey(cm.cipherKey);
				String pinEncodeData = pinEdit.a(this.returnParam.optString("YHKH"));

				// These values are written before any validation, so returnParam keeps them even
				// when a check below fails and returns.
				try {
					this.returnParam.put("authCode", authCode);
					this.returnParam.put("mobile", mobile);
					this.returnParam.put("pinPwd_len", pinEdit.getOutput3());
					this.returnParam.put("pin", PinEncryptor.encrypt(pinEncodeData));
					this.returnParam.put("ciperKey", cm.cipherKey);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (CardValidator.isValidMobile(mobile)){
					if(CardValidator.validateVerifyCode(this.returnParam)){
						// the bank PIN must be entered with at least 6 digits
						PayAssistant assistant = PayAssistant.getInstance();
						// A length of 0 asks for the PIN, and 1 to 5 (for example 4) shows the
						// re-enter message; 6 passes, and onCreate caps input at 6.
						int pinLength = this.returnParam.optInt("pinPwd_len");
						if (pinLength == 0) {
							assistant.showMessage(assistant.session.context.getString(R.string.input_bank_pin));
							return;
						} else if (pinLength < 6) {
							assistant.showMessage(assistant.session.context.getString(R.string.error_reinput_password));
							return;
						}

						try {
							// The short keys repeat the values already stored under pin, authCode
							// and mobile.
							this.returnParam.put("PINM", this.returnParam.optString("pin"));
							this.returnParam.put("DXYZ", this.returnParam.optString("authCode"));
							this.returnParam.put("SJHM", this.returnParam.optString("mobile"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else {

						return;
					}	

				}else {

					return;
				}


			} else if (cardView.optJSONObject("value").optString("cardType").equals("00")) {
				// Reads the rows that setupViews bound for the KYXQ and CVV2 entries.
				String expiredDate = expiredDateEdit.getText().toString();
				String cvv2 = cvv2Edit.getText().toString();

				JSONObject expirycvv = new JSONObject();
				try {
					expirycvv.put("expiredDate", expiredDate);
					expirycvv.put("cvv2", cvv2);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				try {
					this.returnParam.put("authCode", authCode);
					this.returnParam.put("mobile", mobile);
					this.returnParam.put("expiredDate", expiredDate);
					this.returnParam.put("cvv2", cvv2);
				} catch (JSONException e) {
					e.printStackTrace();
				}


				// The checks run in order: expiry and CVV2, then mobile, then verification code;
				// the first failure returns and nothing is sent.
				if (CardValidator.validateExpiryAndCvv(expirycvv)) {

					if (CardValidator.isValidMobile(mobile)) {

						if (CardValidator.validateVerifyCode(this.returnParam)) {
							try {
								this.returnParam.put("DXYZ", this.returnParam.optString("authCode"));
								this.returnParam.put("SJHM", this.returnParam.optString("mobile"));
								//YYMM
								this.returnParam.put("KYXQ", this.returnParam.optString("expiredDate").substring(2, 4)+expiredDate.substring(0, 2));
								this.returnParam.put("CVV2", this.returnParam.optString("cvv2"));
							} catch (JSONException e) {
								e.printStackTrace();
							}	
						} else {

							return;
						}

					} else {

						return;	
					}

				}else{

					return;	
				}	

			
			}

			// Even with every field valid, nothing is sent until the license box is checked; the
			// check_license dialog is shown instead.
			if (!licenseCheckBox.isChecked()) { // not agree
				AlertHelper.showResMessageDialog(this, R.string.check_license, null, 0);
			} else {
				PayCallDispatcher.sendCommand("Apay.mobilePay", this.returnParam);
			}



		}
	}

	/**
	 * Validates the mobile number (prefilled or typed) and, if it is valid, sends
	 * Apay.reqPayCodeForMobile; an invalid number sends nothing and leaves canRequestCode
	 * unchanged.
	 */
	public void mobileVerifyReq(View view) {

		final JSONObject params = new JSONObject();
		String mobile = null;
		if(mobileNumber != null && !mobileNumber.equals("")){
			mobile = mobileNumber;
		}else{
			mobile = mobileEdit.getText().toString();
		}
		if (CardValidator.isValidMobile(mobile)) {
			try {
				params.put("mobile", mobile);
				params.put("cardNo", returnParam.optString("YHKH"));
				params.put("payType", returnParam.optString("ZFLX"));
				params.put("apOrderId", returnParam.optString("TLDD"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				// After the plain values are set, each of the four is rewritten with the "_TDS_"
				// prefix, and headerCrypt is set to true.
				params.put("mobile", "_TDS_" + params.optString("mobile"));
				params.put("cardNo", "_TDS_" + params.optString("cardNo"));
				params.put("payType", "_TDS_" + params.optString("payType"));
				params.put("apOrderId", "_TDS_" + params.optString("apOrderId"));
				params.put("headerCrypt", true);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Cleared before sending so goNext can tell a pending request from none; the
			// reqPayCodeForMobile reply sets it back to true.
			canRequestCode = false;

			PayCallDispatcher.sendCommand("Apay.reqPayCodeForMobile", params);
		}

	}


	public void onWhatCvv2(View view) {

		// The dialog is built once in onCreate; show() is skipped while it is already visible.
		if (!(cvv2HelpDialog.isShowing())) {
			cvv2HelpDialog.show();
		}

	}

	public void onWhatExpiredDate(View view) {

		// Same pattern as the CVV2 help: built in onCreate and shown only when not already
		// visible.
		if (!(expiredDateHelpDialog.isShowing())) {
			expiredDateHelpDialog.show();
		}

	}


	/**
	 * Opens the UserService page with the authenticPayService file and the license title.
	 */
	public void onServiceAgreement(View view) {
		JSONObject msg = new JSONObject();

		try {
			msg.put("name", "UserService");
			msg.put("fileName", "authenticPayService");
			msg.put("title", getString(R.string.license_title));

		} catch (JSONException e) {
			e.printStackTrace();
		}

		PayAssistant.getInstance().openPage(msg);
	}

	@Override
	public void onBackPressed() {
		// From a saved-card flow, back returns through the pay controller. formData must contain
		// "data".
		if (formData.optJSONObject("data").optBoolean("cardPay")) {
			PayAssistant.getInstance().session.quickPayFlow.abortPay();
		} else {
			super.onBackPressed();
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (formData != null) {
			// formData must contain "data"; returnParam and paramList come from it, and
			// paramList.length() needs paramList to exist.
			returnParam = formData.optJSONObject("data").optJSONObject("returnParam");
			paramList = formData.optJSONObject("data").optJSONArray("paramList");

			extraParams = new JSONArray();

			final int len = paramList.length();
			for (int i = 0; i < len; i++) {
				try {
					JSONObject obj = paramList.getJSONObject(i);
					String widget = obj.optString("widget");
					// If ORDERVIEW or CARDVIEW appears twice, the last one wins; all other entries
					// are kept for setupViews.
					if (widget.equals("ORDERVIEW")) {
						orderView = obj;
					} else if (widget.equals("CARDVIEW")) {
						cardView = obj;

						String localBankName = getString(R.string.bank_others);
						try {
							String bankCode = cardView.optJSONObject("value").optString("bankCode");
							// Looks up the string resource "bank_" + bankCode; if none exists,
							// getIdentifier returns 0, getString throws, and the catch keeps the
							// bank_others text.
							localBankName = getString(getResources().getIdentifier("bank_" + bankCode, "string", getPackageName()));
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Stored into cardView's own value object so that setupViews can show it.
						cardView.optJSONObject("value").put("bankName",localBankName);

					} else {
						extraParams.put(obj);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			// Start state: a code may be requested and none has been yet, so goNext refuses to
			// submit until the reqPayCodeForMobile reply arrives.
			canRequestCode = true;
			codeRequested = false;
			mobileVerifyButton = (UygurButton) findViewById(R.id.mobile_verify_req);
			mobileEdit = (UygurEditText) findViewById(R.id.mobile);
			mobileToText = (UygurTextView) findViewById(R.id.mobile_to);
			pinEdit = (APMPPassGuardEdit)  findViewById(R.id.pin_pwd);
			pinEdit.setMaxLength(6);
			pinEdit.c();
			super.bindPassGuard(this, pinEdit);

			// Must run after the loop and the lookups above, since it reads orderView, cardView
			// and extraParams and configures pinEdit.
			setupViews();

			// Both help dialogs are built here once and reused by onWhatCvv2 and
			// onWhatExpiredDate; touching outside a dialog closes it.
			cvv2HelpDialog = new Dialog(this,R.style.dialog_noTitleAndBg);
			cvv2HelpDialog.setContentView(R.layout.dialog_whatcvv2);
			cvv2HelpDialog.setCanceledOnTouchOutside(true);

			expiredDateHelpDialog = new Dialog(this,R.style.dialog_noTitleAndBg);
			expiredDateHelpDialog.setContentView(R.layout.dialog_what_expireddate);
			expiredDateHelpDialog.setCanceledOnTouchOutside(true);
		}else {
			// Without formData there is nothing to show, so the page closes.
			this.finish();
		}


	}




}
