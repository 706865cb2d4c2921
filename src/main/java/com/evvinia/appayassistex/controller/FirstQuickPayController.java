/*
 * Binds a quick-payment card, collecting mobile, identity and, when data.ZSXG[0].CVV2 is "1",
 * expiry and CVV2. mobileVerifyReq sends Apay.reqMobileVerifyForQuickPay. Replies come back
 * through applyProperty by tag, which stores the returned order number in verifyOrderId, fills
 * name and ID from reqUserInfo, and starts the resend timer. goNext only dispatches once
 * verifyOrderId is set. Its addCard reply opens the PayResult page with cardInfo as payCardInfo.
 * When that page returns result code 30, this page passes it back and closes.
 */
package com.evvinia.appayassistex.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.evvinia.appayassistex.IdTypeData;
import com.evvinia.appayassistex.PayAssistant;
import com.evvinia.appayassistex.dialog.AlertHelper;
import com.evvinia.appayassistex.util.AdapterFactory;
import com.evvinia.appayassistex.util.CardValidator;
import com.evvinia.appayassistex.util.ShapeFactory;
import com.evvinia.appayassistex.uygur.R;
import com.evvinia.appayassistex.uygur.UygurButton;
import com.evvinia.appayassistex.uygur.UygurEditText;
import com.evvinia.appayassistex.uygur.UygurTextView;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Card-binding page for a first quick payment. The card comes from the first entry of data.XXXG in
 * formData. The user requests an SMS code, and goNext then dispatches Apay.addCard.
 */
public class FirstQuickPayController extends PayCallDispatcher {

	private UygurEditText mobileEdit;
	private UygurEditText nameEdit;
	private UygurEditText idEdit;
	private UygurEditText expiredDateEdit;
	private UygurEditText cvv2Edit;
	private UygurEditText authCodeEdit;
	private UygurButton goNextButton;
	/**
	 * Disabled by the startTimer tag in applyProperty while QuickPayCodeTimer runs.
	 */
	UygurButton mobileVerifyButton;

	private UygurTextView bankNameText;
	private UygurTextView cardNoText;
	private UygurTextView cardTypeText;
	/**
	 * Starts as the first XXXG entry from formData; reqUserInfo adds realName, id and idType to
	 * it, and the addCard reply passes the whole object on as payCardInfo.
	 */
	private JSONObject cardInfo;
	/**
	 * Null until an addCardAuthCode or reqMobileVerifyForQuickPay reply arrives. While null,
	 * goNext only shows a message, and mobileVerifyReq sends CZMA 04 without QYLS.
	 */
	private String verifyOrderId;
	private Spinner idTypeSpinner;
	private CheckBox agreeLicenseBox;
	/**
	 * The selected identity type; this class only reads it, in goNext and mobileVerifyReq, where
	 * it is sent as idType and ZJLX.
	 */
	String idType;
	Map idTypeMap;
	List idTypeList;
	private Boolean userInfoLoaded;
	/**
	 * Both this and userName are overwritten from the edit fields on every goNext and
	 * mobileVerifyReq call.
	 */
	private String idNumber;
	private String userName;

	@Override
	protected final View findViewByName(String tag) {
		if (tag == null)
			return null;
		// These reply tags resolve to the window's decor view rather than a view of that name, so
		// applyProperty gets a non-null view for them; any other tag falls through to the
		// superclass lookup.
		if ("reqUserInfo".equals(tag))
			return getWindow().getDecorView();
		if ("quickPayCode".equals(tag))
			return getWindow().getDecorView();
		if ("verifyCd".equals(tag))
			return getWindow().getDecorView();
		if ("addCardAuthCode".equals(tag))
			return getWindow().getDecorView();
		if ("addCard".equals(tag))
			return getWindow().getDecorView();
		if ("reqMobileVerifyForQuickPay".equals(tag))
			return getWindow().getDecorView();
		return super.findViewByName(tag);
	}

	@Override
	protected final void setLayout() {
		setContentView(R.layout.activity_first_quick_pay_controller);
	}

	@Override
	protected final void applyProperty(View view, String tag, Object value) {
		if (view == null || tag == null)
			return;
		if (tag.equals("reqUserInfo")) {
			try {
				// value must be a JSONObject holding memberInfo. Without it, optJSONObject yields
				// null and the chained optString throws.
				cardInfo.put("realName", ((JSONObject) value).optJSONObject(
						"memberInfo").optString("realName"));
				cardInfo.put("id", ((JSONObject) value).optJSONObject(
						"memberInfo").optString("id"));
				cardInfo.put("idType",
						((JSONObject) value).optJSONObject("memberInfo")
								.optString("idType"));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// An empty string means the reply had no such value, so the field keeps whatever the
			// user typed.
			if (!cardInfo.optString("realName").equals("")) {
				nameEdit.setText(cardInfo.optString("realName"));
			}

			if (!cardInfo.optString("id").equals("")) {
				idEdit.setText(cardInfo.optString("id"));
			}

			if (!cardInfo.optString("idType").equals("")) {
				// The spinner is zero-based and idType is one-based, so an idType of "2" selects
				// position 1.
				idTypeSpinner.setSelection(Integer.parseInt(cardInfo
						.optString("idType")) - 1);
			}
			userInfoLoaded = true;
		}else if (tag.equals("startTimer")) {
			// The verify button stays disabled from this point on; QuickPayCodeTimer is started
			// with this controller.
			mobileVerifyButton.setEnabled(false);
			new QuickPayCodeTimer(this).start();
		}else if (tag.equals("addCardAuthCode")) {
			// optString yields "" rather than null for a missing key, so any reply with this tag
			// makes verifyOrderId non-null and unlocks goNext.
			verifyOrderId = ((JSONObject) value).optString("signOrderId");
		} else if (tag.equals("addCard")) {
			// bindCard makes PayResultController show the bind-success message and finish with
			// evvinia_bind_success.
			JSONObject resultData = new JSONObject();
			try {
				resultData.put("bindCard", true);
				// addBindCard is copied only when it is true. It makes PayResultController return
				// result 30 with the card, which onActivityResult here forwards.
				if(formData.optJSONObject("data").optBoolean("addBindCard")){
					resultData.put("addBindCard", true);
				}
				resultData.put("payCardInfo", cardInfo);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			JSONObject pageData = new JSONObject();
			try {
				pageData.put("name", "PayResult");
				pageData.put("data", resultData);
				pageData.put("title", getString(R.string.bind_card_result));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			PayAssistant.getInstance().openPage(pageData);
		} else if (tag.equals("reqMobileVerifyForQuickPay")) {
				// The reply's QYLS becomes the order number. It unlocks goNext, and any later
				// mobileVerifyReq sends CZMA 05 with this QYLS.
				verifyOrderId = ((JSONObject) value).optString("QYLS");
		}
		// The superclass is called for every tag, including those handled above.
		super.applyProperty(view, tag, value);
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
	 * The request is built before the code check. If no code has been requested yet, only a toast
	 * is shown. Otherwise identity, mobile, verify code and the agreement box are checked in that
	 * order, and any failure returns without dispatching.
	 */
	public void goNext(View v) {
		String authCode = authCodeEdit.getText().toString();
		JSONObject paramsData = new JSONObject();
		try {
			paramsData.put("YWMA", "1013");
			paramsData.put("JYMA", "0002");
			paramsData.put("CZMA", "06");
			paramsData.put("YHBH", cardInfo.optString("YHBH"));
			paramsData.put("SHBH", cardInfo.optString("SHBH"));
			paramsData.put("QYKH", cardInfo.optString("QYKH"));
			// The code is stored twice. DXYZ is the field that is sent. authCode is read by
			// validateVerifyCode and is removed just before dispatch.
			paramsData.put("DXYZ", authCode);
			paramsData.put("authCode", authCode);
			paramsData.put("QYFS", cardInfo.optString("QYFS"));
			paramsData.put("QYLS", verifyOrderId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (verifyOrderId == null) {
			PayAssistant.getInstance().showMessage(
					getString(R.string.get_verify_code_first));
		} else {
			String mobile = mobileEdit.getText().toString();
			userName = nameEdit.getText().toString();
			idNumber = idEdit.getText().toString();
			// Identity is checked from its own object because paramsData holds no name, id or
			// idType keys.
			JSONObject identity = new JSONObject();
			try {
				identity.put("name", userName);
				identity.put("id", idNumber);
				identity.put("idType", idType);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (!CardValidator.validateIdentity(identity)
					|| !CardValidator.isValidMobile(mobile)
					|| !CardValidator.validateVerifyCode(paramsData)) {
				return;
			}
			if (!agreeLicenseBox.isChecked()) {
				AlertHelper.showResMessageDialog(this, R.string.check_license, null, 0);
				return;
			}
			// Only after all checks pass is the validation-only authCode key dropped, so
			// Apay.addCard receives just DXYZ.
			paramsData.remove("authCode");
			PayCallDispatcher.sendCommand("Apay.addCard", paramsData);
		}
	}

	public void mobileVerifyReq(View v) {
		String ZJHM, mobile, KHMC, ZJLX;
		mobile = mobileEdit.getText().toString();
		String expiredDate = expiredDateEdit.getText().toString();
		String cvv2 = cvv2Edit.getText().toString();
		userName = nameEdit.getText().toString();
		idNumber = idEdit.getText().toString();
		KHMC = userName;
		ZJHM = idNumber;
		ZJLX = idType;
		JSONObject paramsData = new JSONObject();
		try {
			paramsData.put("YWMA", "1013");
			// The first request uses CZMA 04. Once an order number exists, a resend uses 05 and
			// carries it as QYLS.
			if (verifyOrderId != null) {
				paramsData.put("CZMA", "05");
			} else {
				paramsData.put("CZMA", "04");
			}
			paramsData.put("JYMA", "0002");
			paramsData.put("YHBH", cardInfo.optString("YHBH"));
			paramsData.put("QYKH", cardInfo.optString("QYKH"));
			// name, idType and id duplicate KHMC, ZJLX and ZJHM for validateIdentity. They are
			// removed before sending.
			paramsData.put("name", userName);
			paramsData.put("idType", ZJLX);
			paramsData.put("id", ZJHM);
			paramsData.put("KHMC", KHMC);
			paramsData.put("ZJLX", ZJLX);
			// Expiry and CVV2 are added only when the CVV2 field is visible on screen.
			if (cvv2Edit.isShown()) {
				paramsData.put("KYXQ", expiredDate);
				paramsData.put("CVV2", cvv2);
				// The lowercase copies exist for validateExpiryAndCvv. A failed check returns
				// before anything is sent.
				paramsData.put("expiredDate", expiredDate);
				paramsData.put("cvv2", cvv2);
				if (!CardValidator.validateExpiryAndCvv(paramsData)) {
					return;
				}
				// the two halves of the expiry date are swapped before sending
				paramsData.put("KYXQ",
						expiredDate.substring(2, 4)
								+ expiredDate.substring(0, 2));
				paramsData.remove("expiredDate");
				paramsData.remove("cvv2");
			}
			paramsData.put("ZJHM", ZJHM);
			paramsData.put("SJHM", mobile);
			paramsData.put("SHBH", cardInfo.optString("SHBH"));
			if (verifyOrderId != null) {
				paramsData.put("QYLS", verifyOrderId);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// These checks run after the JSON is built, so a failure sends nothing and leaves
		// verifyOrderId unchanged.
		if (!CardValidator.validateIdentity(paramsData)
				|| !CardValidator.isValidMobile(mobile)) {
			return;
		}
		paramsData.remove("name");
		paramsData.remove("idType");
		paramsData.remove("id");
		PayCallDispatcher.sendCommand(
						"Apay.reqMobileVerifyForQuickPay",
						paramsData);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 30 is what PayResultController sets in the addBindCard case. It is passed up along
		// with its addedCard extra, and this page closes.
		if(resultCode==30){
			setResult(resultCode, data);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// In the add-card flow back works normally. Otherwise a confirmation dialog is shown on
		// the session's current controller, and AbortBindCardListener handles its buttons.
		if(formData.optJSONObject("data").optBoolean("addBindCard")){
			super.onBackPressed();
		}else{
		AlertHelper.showResMessageDialog(PayAssistant.getInstance().session
				.currentController, R.string.abort_bind_card,
				new AbortBindCardListener(this), R.string.clientEngine_showAlert_NegativeButton_text);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without formData the page closes, and no view is initialised.
		if (formData == null) {
			finish();
		} else {
			// The page assumes data.XXXG exists with at least one entry; every later read of
			// cardInfo depends on it.
			cardInfo = formData.optJSONObject("data").optJSONArray("XXXG")
					.optJSONObject(0);
			mobileEdit = (UygurEditText) findViewById(R.id.mobile);
			authCodeEdit = (UygurEditText) findViewById(R.id.auth_code);
			nameEdit = (UygurEditText) findViewById(R.id.name);
			idEdit = (UygurEditText) findViewById(R.id.id);
			expiredDateEdit = (UygurEditText) findViewById(R.id.expired_date);
			cvv2Edit = (UygurEditText) findViewById(R.id.cvv2);
			idTypeSpinner = (Spinner) findViewById(R.id.sp_id_type);
			bankNameText = (UygurTextView) findViewById(R.id.bank_name);
			cardNoText = (UygurTextView) findViewById(R.id.card_No);
			cardTypeText = (UygurTextView) findViewById(R.id.card_type);
			agreeLicenseBox = (CheckBox) findViewById(R.id.agree_license);
			mobileVerifyButton = (UygurButton) findViewById(R.id.mobile_verify_req);
			goNextButton = (UygurButton) findViewById(R.id.btn_goNext);
			goNextButton.setText(R.string.common_confirm_text);

			bankNameText.setText(cardInfo.optString("YHMC"));
			// A YHKZ of "00" labels the card as credit; any other value, including empty, labels
			// it as deposit.
			if (cardInfo.optString("YHKZ").equals("00")) {
				cardTypeText.setText(R.string.credit_card);
			} else {
				cardTypeText.setText(R.string.deposit_card);
			}
			cardNoText.setText(CardValidator.maskCardNumber(cardInfo
					.optString("QYKH")));
			ImageView bankLogo = (ImageView) findViewById(R.id.bank_logo);
			// An empty YHID uses the default logo. Otherwise the drawable is looked up by that
			// name, and getIdentifier returns 0 when there is no match.
			int logoId = cardInfo.optString("YHID").equals("") ? R.drawable.defaultlogo
					: this.getResources().getIdentifier(
							cardInfo.optString("YHID"), "drawable",
							this.getPackageName());
			bankLogo.setImageResource(logoId);
			// The background is built twice: once for the null test and once for the button. The
			// button keeps its layout background when null is returned.
			if (ShapeFactory.createRoundedBackground() != null) {
				((UygurButton) findViewById(R.id.btn_goNext))
						.setBackgroundDrawable(ShapeFactory
								.createRoundedBackground());
			}
			LinearLayout nameTvItem = (LinearLayout) findViewById(R.id.name_tv_item);
			LinearLayout idTvItem = (LinearLayout) findViewById(R.id.id_tv_item);
			// The name and ID text rows are hidden.
			nameTvItem.setVisibility(View.GONE);
			idTvItem.setVisibility(View.GONE);
			idTypeMap = IdTypeData.getIdTypeMap();
			idTypeList = IdTypeData.getIdTypeList();
			ArrayAdapter dataAdapter = AdapterFactory.createSpinnerAdapter(this,
					idTypeList);
			idTypeSpinner.setAdapter(dataAdapter);
			idTypeSpinner.setOnItemSelectedListener(new QuickPayIdTypeListener(this));
			// The expiry and CVV2 rows are made visible only here. Otherwise they keep their
			// visibility from the layout.
			if (formData.optJSONObject("data").optJSONArray("ZSXG")
					.optJSONObject(0).optString("CVV2").equals("1")) {
				LinearLayout expiredDateLayout = (LinearLayout) findViewById(R.id.expired_date_item);
				LinearLayout cvv2Layout = (LinearLayout) findViewById(R.id.cvv2_item);
				expiredDateLayout.setVisibility(View.VISIBLE);
				cvv2Layout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Opens the UserService page with the signQuickPayService document and the license title.
	 */
	public void onServiceAgreement(View view) {
		JSONObject data = new JSONObject();
		try {
			data.put("name", "UserService");
			data.put("fileName", "signQuickPayService");
			data.put("title", getString(R.string.license_title));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		PayAssistant.getInstance().openPage(data);
	}
}
