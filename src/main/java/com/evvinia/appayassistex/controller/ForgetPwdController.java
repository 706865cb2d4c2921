/*
 * Resets the payment password through identity and SMS checks, reusing the card-input layout with
 * its card rows hidden. mobileVerifyReq requests a code with transType resetPayPwd, and the
 * authCode reply stores authNo. goNext then needs authNo and valid identity, mobile and agreement
 * before sending Apay.verifyUserInfo. Its verifyUserInfo reply checks the typed code and opens the
 * SetPayPwd page with authCode, authNo and resetPayPwd. The "code" tag clears the code and authNo.
 * Result code 10 from a child page closes this page with the same code.
 */
package com.evvinia.appayassistex.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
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

public class ForgetPwdController extends PayCallDispatcher {

	private UygurEditText mobileEdit;
	private UygurEditText authCodeEdit;
	private UygurEditText nameEdit;
	private UygurEditText idEdit;
	/**
	 * Disabled by the startTimer tag while ForgetPwdCodeTimer runs.
	 */
	UygurButton mobileVerifyButton;

	/**
	 * Sent as idType in goNext; this class only reads it.
	 */
	String idType;
	private Spinner idTypeSpinner;
	private CheckBox agreeLicenseBox;
	/**
	 * Set from the authCode reply and reset to null by the "code" tag. goNext refuses to send
	 * while it is null.
	 */
	private String authNo;
	Map idTypeMap;
	List idTypeList;

	@Override
	protected final View findViewByName(String tag) {
		if (tag == null)
			return null;
		// These reply tags resolve to the window's decor view so applyProperty gets a non-null
		// view; other tags go to the superclass.
		if ("authCode".equals(tag))
			return getWindow().getDecorView();
		if ("verifyCd".equals(tag))
			return getWindow().getDecorView();
		if ("verifyUserInfo".equals(tag))
			return getWindow().getDecorView();
		if ("mobileVerifyView".equals(tag))
			return getWindow().getDecorView();
		return super.findViewByName(tag);
	}

	@Override
	protected final void setLayout() {
		setContentView(R.layout.activity_card_info_input_controller);
	}

	@Override
	protected final void applyProperty(View view, String tag, Object value) {
		if (view == null || tag == null)
			return;
		if (tag.equals("startTimer")) {
			mobileVerifyButton.setEnabled(false);
			new ForgetPwdCodeTimer(this).start();
		} else if (tag.equals("authCode")) {
			// optString returns "" for a missing authNo, so any authCode reply lets goNext
			// proceed.
			authNo = ((JSONObject) value).optString("authNo");
		} else if (tag.equals("verifyUserInfo")) {
			JSONObject paramsData = new JSONObject();
			try {
				// The typed code is checked only when this reply arrives, not when goNext sends.
				paramsData.put("authCode", authCodeEdit.getText().toString());
				paramsData.put("authNo", authNo);
				paramsData.put("resetPayPwd", true);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (!CardValidator.validateVerifyCode(paramsData)) {
				// A failed check returns before super.applyProperty, so the superclass never sees
				// this tag in that case.
				return;
			}
			JSONObject pageData = new JSONObject();
			try {
				pageData.put("name", "SetPayPwd");
				pageData.put("data", paramsData);
				pageData.put("title", getString(R.string.set_pay_pwd_title));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			PayAssistant.getInstance().openPage(pageData);
		} else if (tag.equals("code")) {
			// Clearing both the code and authNo makes the user request a new code before goNext
			// will send again.
			authCodeEdit.setText("");
			authNo = null;
		}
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

	public void goNext(View v) {
		String mobile = mobileEdit.getText().toString();
		String idNumber = idEdit.getText().toString();
		String userName = nameEdit.getText().toString();
		JSONObject paramsData = new JSONObject();
		try {
			// The request carries identity and mobile only. The auth code is checked later, when
			// the verifyUserInfo reply arrives.
			paramsData.put("mobile", mobile);
			paramsData.put("idType", idType);
			paramsData.put("id", idNumber);
			paramsData.put("name", userName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (authNo == null) {
			PayAssistant.getInstance().showMessage(
					getString(R.string.get_verify_code_first));
		} else {
			if (!CardValidator.validateIdentity(paramsData)
					|| !CardValidator.isValidMobile(mobile)) {
				return;
			}
			if (!agreeLicenseBox.isChecked()) {
				AlertHelper.showResMessageDialog(this,
						R.string.check_license, null, 0);
				return;
			}

			PayCallDispatcher.sendCommand("Apay.verifyUserInfo",
							paramsData);
		}
	}

	public void mobileVerifyReq(View v) {
		JSONObject paramsData = new JSONObject();
		String mobile = mobileEdit.getText().toString();
		// An invalid mobile returns before any request is built or sent.
		if (!CardValidator.isValidMobile(mobile)) {
			return;
		}
		try {
			paramsData.put("mobile", mobile);
			paramsData.put("transType", "resetPayPwd");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		PayCallDispatcher.sendCommand("Apay.reqAuthCode", paramsData);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 10 from a child page is passed up with no data, and this page finishes.
		if (10 == resultCode) {
			setResult(10, null);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (formData == null) {
			finish();
		} else {
			// The shared card-input layout is reused; the order, bank, expiry, CVV2 and mobile-to
			// rows are hidden because this flow has no card.
			LinearLayout orderDetailLayout = (LinearLayout) findViewById(R.id.order_detail);
			LinearLayout bankTitleLayout = (LinearLayout) findViewById(R.id.bank_title);
			LinearLayout expiredDateLayout = (LinearLayout) findViewById(R.id.expired_date_item);
			LinearLayout cvv2Layout = (LinearLayout) findViewById(R.id.cvv2_item);
			LinearLayout mobileToLayout = (LinearLayout) findViewById(R.id.mobile_to_item);
			UygurTextView agreeLicense = (UygurTextView) findViewById(R.id.agreement_title);
			UygurButton goNextButton = (UygurButton) findViewById(R.id.btn_goNext);
			orderDetailLayout.setVisibility(View.GONE);
			bankTitleLayout.setVisibility(View.GONE);
			expiredDateLayout.setVisibility(View.GONE);
			cvv2Layout.setVisibility(View.GONE);
			mobileToLayout.setVisibility(View.GONE);
			agreeLicense.setText(R.string.agree_license_forget_pwd);
			goNextButton.setText(R.string.go_next);
			mobileVerifyButton = (UygurButton) findViewById(R.id.mobile_verify_req);
			idTypeSpinner = (Spinner) findViewById(R.id.sp_id_type);
			agreeLicenseBox = (CheckBox) findViewById(R.id.agree_license);
			nameEdit = (UygurEditText) findViewById(R.id.name);
			idEdit = (UygurEditText) findViewById(R.id.id);
			mobileEdit = (UygurEditText) findViewById(R.id.mobile);
			authCodeEdit = (UygurEditText) findViewById(R.id.auth_code);
			// The background is built twice: once for the null test and once for the button.
			if (ShapeFactory.createRoundedBackground() != null) {
				((UygurButton) findViewById(R.id.btn_goNext))
						.setBackgroundDrawable(ShapeFactory
								.createRoundedBackground());
			}
			idTypeMap = IdTypeData.getIdTypeMap();
			idTypeList = IdTypeData.getIdTypeList();
			ArrayAdapter dataAdapter = AdapterFactory.createSpinnerAdapter(this,
					idTypeList);
			idTypeSpinner.setAdapter(dataAdapter);
			idTypeSpinner.setOnItemSelectedListener(new ForgetPwdIdTypeListener(this));
		}
	}

	public void onServiceAgreement(View view) {
		JSONObject data = new JSONObject();
		try {
			data.put("name", "UserService");
			// formData.data is read as a string. "03" selects largeQuickPayService; any other
			// value, including a missing one, selects quickPayService.
			if (formData.optString("data").equals("03")) {
				data.put("fileName", "largeQuickPayService");
			} else {
				data.put("fileName", "quickPayService");
			}
			data.put("title", getString(R.string.license_title));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		PayAssistant.getInstance().openPage(data);
	}

}
