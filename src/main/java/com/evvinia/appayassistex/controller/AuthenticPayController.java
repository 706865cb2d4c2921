/*
 * Drives the screen where the user confirms a stored card, requests an SMS code and submits it to
 * bind the card. onCreate reads cardInfo (first entry of data.XXXG) and orderInfo from formData
 * and fills the card and order views. It shows an editable mobile field when firstQuickPay is set,
 * and otherwise a masked stored number. mobileVerifyReq sends the code request, and the host then
 * calls applyProperty with keys such as reqAuthenticPayCode, which stores apPayOrderId, and
 * startTimer. goNext is meant to run after that response, since it sends apPayOrderId with the
 * typed code through Apay.addCard. The addCard and authenticPay results each open a PayResult
 * page.
 */
package com.evvinia.appayassistex.controller;

import android.app.Dialog;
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
import com.evvinia.appayassistex.uygur.R;
import com.evvinia.appayassistex.uygur.UygurButton;
import com.evvinia.appayassistex.uygur.UygurEditText;
import com.evvinia.appayassistex.uygur.UygurTextView;
import com.evvinia.appayassistex.util.AdapterFactory;
import com.evvinia.appayassistex.util.AmountFormatter;
import com.evvinia.appayassistex.util.CardValidator;
import com.evvinia.appayassistex.util.ShapeFactory;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一键支付界面
 * 
 * 
 */
public class AuthenticPayController extends PayCallDispatcher {

	/**
	 * 证件类型下拉框
	 */
	private Spinner idTypeSpinner;
	/**
	 * 证件类型Map
	 */
	Map idTypeMap;

	/**
	 * 证件类型列表
	 */
	List idTypes;

	/**
	 * 姓名
	 */
	private UygurEditText nameInput;
	/**
	 * 身份证号码
	 */
	private UygurEditText idInput;
	/**
	 * 信用卡有效期
	 */
	private UygurEditText expiredDateInput;
	/**
	 * CVV2
	 */
	private UygurEditText cvv2Input;

	/**
	 * 手机号码
	 */
	private UygurEditText mobileInput;
	/**
	 * 手机号
	 */
	private String mobileNo;

	/**
	 * 手机号码
	 */
	private UygurTextView mobileToView;
	/**
	 * 银行名称
	 */
	private UygurTextView bankNameView;
	/**
	 * 银行卡号
	 */
	private UygurTextView cardNoView;
	/**
	 * 银行卡类型
	 */
	private UygurTextView cardTypeView;

	/**
	 * 商品名称
	 */
	private UygurTextView productNameView;
	/**
	 * 订单号
	 */
	private UygurTextView orderIdView;
	/**
	 * 交易金额
	 */
	private UygurTextView transAmountView;

	/**
	 * 验证码
	 */
	private UygurEditText authCodeInput;

	/**
	 * 是否同意协议
	 */
	private CheckBox agreeLicenseBox;

	/**
	 * 首次快捷支付标志，true为首次快捷支付
	 */
	private Boolean firstQuickPay;
	String idType;

	/**
	 * Card record taken from the first element of formData data.XXXG; applyProperty adds realName,
	 * id and idType to it, and the addCard result passes the whole object on as payCardInfo.
	 */
	private JSONObject cardInfo;

	/**
	 * 鉴权支付的订单ID
	 */
	private String apPayOrderId;

	/**
	 * Order data from formData data.orderInfo; it supplies product name, merchant order id, amount
	 * and currency for display and for the pay result page.
	 */
	private JSONObject orderInfo;

	/**
	 * 获取验证码按钮
	 */
	UygurButton mobileVerifyButton;

	/**
	 * 快捷支付信息是否被隐藏
	 */
	private Boolean infoHidden;

	public AuthenticPayController() {
	}

	/**
	 * Builds the bind request from fixed codes, the YHBH, SHBH, QYKH and QYFS values copied from
	 * cardInfo, the typed SMS code and apPayOrderId, which stays null until a reqAuthenticPayCode
	 * result has been applied.
	 */
	public void goNext(View v) {
		JSONObject request = new JSONObject();
		try {
			request.put("YWMA", "1013");
			request.put("JYMA", "0002");
			request.put("CZMA", "06");
			// 银行卡信息
			request.put("YHBH", cardInfo.optString("YHBH"));
			request.put("SHBH", cardInfo.optString("SHBH"));
			request.put("QYKH", cardInfo.optString("QYKH"));
			request.put("QYFS", cardInfo.optString("QYFS"));
			// 短信验证码及其流水号
			request.put("DXYZ", authCodeInput.getText().toString());
			request.put("apPayOrderId", apPayOrderId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Sent even when a put failed; the request then carries only the fields added before the
		// exception.
		PayCallDispatcher.sendCommand("Apay.addCard", request);
	}

	/**
	 * On a first quick pay the number comes from the input field, otherwise from the mobile stored
	 * on cardInfo; an invalid number makes the method return with no request and no message.
	 */
	public void mobileVerifyReq(View v) {
		JSONObject request = new JSONObject();
		if (firstQuickPay) {
			mobileNo = mobileInput.getText().toString();
		} else {
			mobileNo = cardInfo.optString("mobile");
		}
		if (CardValidator.isValidMobile(mobileNo)) {
			try {
				request.put("mobile", mobileNo);// 银行预留手机号码
				request.put("cardNo", cardInfo.optString("cardNo"));// 银行卡号
				request.put("actionType", "reqAuthenticPayCode");// 请求类型
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				// Prefixes both values with _TDS_ and sets headerCrypt; this block must follow the
				// first one because it reads back the values just stored.
				request.put("mobile", "_TDS_" + request.optString("mobile"));
				request.put("cardNo", "_TDS_" + request.optString("cardNo"));
				request.put("headerCrypt", true);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// 发送请求
			PayAssistant.getInstance().session.quickPayFlow.requestAuthCode(request);
		}
	}

	/**
	 * Handles results the host delivers by key; every branch except code then falls through to the
	 * parent implementation. A null view or key is ignored entirely.
	 */
	@Override
	protected final void applyProperty(View v, String key, Object object) {
		if (v != null && key != null) {
			if (key.equals("reqUserInfo")) {
				try {
					// Copies realName, id and idType from the response's memberInfo into cardInfo,
					// so a later addCard result carries them in payCardInfo.
					cardInfo.put("realName", ((JSONObject) object).optJSONObject("memberInfo").optString("realName"));
					cardInfo.put("id", ((JSONObject) object).optJSONObject("memberInfo").optString("id"));
					cardInfo.put("idType", ((JSONObject) object).optJSONObject("memberInfo").optString("idType"));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				LinearLayout spIdTypeItem = (LinearLayout) findViewById(R.id.sp_id_type_item);
				LinearLayout nameItem = (LinearLayout) findViewById(R.id.name_item);
				LinearLayout idItem = (LinearLayout) findViewById(R.id.id_item);

				// With the user's details already known, the name, id and id-type rows are hidden
				// and infoHidden records that.
				nameItem.setVisibility(View.GONE);
				idItem.setVisibility(View.GONE);
				spIdTypeItem.setVisibility(View.GONE);
				infoHidden = true;
			} else if (key.equals("addCard")) {
				JSONObject data = new JSONObject();
				try {
					data.put("bindCard", true);
					// addBindCard is added only when formData data has it true; otherwise the key
					// is absent from the result data.
					if (formData.optJSONObject("data").optBoolean("addBindCard")) {
						data.put("addBindCard", true);
					}
					data.put("payCardInfo", cardInfo);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				JSONObject popup = new JSONObject();
				try {
					popup.put("name", "PayResult");
					popup.put("data", data);
					popup.put("title", getString(R.string.bind_card_result));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				PayAssistant.getInstance().openPage(popup);

			} else if (key.equals("startTimer")) {
				// Disables the code button while the countdown runs; VerifyCodeTimer is given this
				// controller.
				mobileVerifyButton.setEnabled(false);
				// 开始获取验证码按钮的倒计时
				new VerifyCodeTimer(this).start();
			} else if (key.equals("reqAuthenticPayCode")) {
				// Stores the returned order id both here, for goNext, and on the session's
				// quickPayFlow.
				apPayOrderId = ((JSONObject) object).optString("apPayOrderId");
				PayAssistant.getInstance().session.quickPayFlow.apPayOrderId = apPayOrderId;
			} else if (key.equals("authenticPay")) {
				JSONObject data = new JSONObject();
				try {
					// The amount is passed through AmountFormatter before going to the PayResult
					// page; the currency is passed unchanged.
					data.put("transAmount", AmountFormatter.formatAmount(orderInfo.optString("transAmount")));
					data.put("transCurrency", orderInfo.optString("transCurrency"));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				JSONObject popup = new JSONObject();
				try {
					popup.put("name", "PayResult");
					popup.put("data", data);
					popup.put("title", getString(R.string.pay_result));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				PayAssistant.getInstance().openPage(popup);
			} else if (key.equals("code")) {
				// code results are consumed here and never reach super.applyProperty.
				return;
			}
			super.applyProperty(v, key, object);
		}
	}

	/**
	 * Maps every request name this screen handles to the window's decor view, so each gets a
	 * non-null target; other names go to the parent, and a null name yields null.
	 */
	@Override
	protected final View findViewByName(String name) {
		if (name != null) {
			if ("reqUserInfo".equals(name)) {
				return getWindow().getDecorView();
			}
			if ("authenticPayCode".equals(name)) {
				return getWindow().getDecorView();
			}
			if ("verifyCd".equals(name)) {
				return getWindow().getDecorView();
			}
			if ("reqAuthenticPayCode".equals(name)) {
				return getWindow().getDecorView();
			}
			if ("addCard".equals(name)) {
				return getWindow().getDecorView();
			}
			if ("authenticPay".equals(name)) {
				return getWindow().getDecorView();
			}
			if ("mobileVerifyView".equals(name)) {
				return getWindow().getDecorView();
			}

			return super.findViewByName(name);
		}
		return null;
	}

	@Override
	protected final String getControllerKey() {
		return getString(R.string.controllerName_AuthenticPay);
	}

	@Override
	protected final String getTitleText() {
		return formData.optString("title");
	}

	@Override
	protected final void setLayout() {
		setContentView(R.layout.activity_card_info_input_controller);
	}

	/**
	 * A cancelled child screen sets result code 10 but keeps this screen open; code 30 is passed
	 * back with its data and this screen closes. Any other code leaves the result untouched, and
	 * the parent handler runs in every case.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_CANCELED) {
			setResult(10, null);
		} else if (resultCode == 30) {
			setResult(resultCode, data);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * When adding an extra card (addBindCard true), back leaves at once; otherwise the
	 * abort_bind_card dialog is shown, and BindFailClickListener handles the choice.
	 */
	@Override
	public void onBackPressed() {
		if (formData.optJSONObject("data").optBoolean("addBindCard")) {
			super.onBackPressed();
		} else {
			AlertHelper.showResMessageDialog(PayAssistant.getInstance().session.currentController, R.string.abort_bind_card,
					new BindFailClickListener(AuthenticPayController.this), R.string.clientEngine_showAlert_NegativeButton_text);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without formData nothing can be shown, so the screen finishes at once and none of the
		// views are set up.
		if (formData == null) {
			finish();
		} else {
			infoHidden = false;
			firstQuickPay = false;
			// firstQuickPay defaults to false and becomes true only when formData carries the flag
			// as true.
			if (formData.optBoolean("firstQuickPay")) {
				firstQuickPay = true;
			}
			// Only the first entry of data.XXXG is used as the card.
			cardInfo = formData.optJSONObject("data").optJSONArray("XXXG").optJSONObject(0);
			orderInfo = formData.optJSONObject("data").optJSONObject("orderInfo");

			// 信用卡有效期
			expiredDateInput = (UygurEditText) findViewById(R.id.expired_date);
			// CVV2
			cvv2Input = (UygurEditText) findViewById(R.id.cvv2);
			// 验证码
			authCodeInput = (UygurEditText) findViewById(R.id.auth_code);

			bankNameView = (UygurTextView) findViewById(R.id.bank_name);// 银行名称
			cardNoView = (UygurTextView) findViewById(R.id.card_No);// 银行卡号
			cardTypeView = (UygurTextView) findViewById(R.id.card_type);// 银行卡分类

			productNameView = (UygurTextView) findViewById(R.id.product_name);// 商品名称
			orderIdView = (UygurTextView) findViewById(R.id.mOrder_Id);// 订单号
			transAmountView = (UygurTextView) findViewById(R.id.trans_amount);// 交易金额

			// 是否同意协议
			agreeLicenseBox = (CheckBox) findViewById(R.id.agree_license);

			bankNameView.setText(cardInfo.optString("YHMC"));
			// The card number QYKH is shown masked by CardValidator.maskCardNumber.
			cardNoView.setText(CardValidator.maskCardNumber(cardInfo.optString("QYKH")));
			// YHKZ 卡种 00:信用卡 其他:借记卡
			if (cardInfo.optString("YHKZ").equals("00")) {
				cardTypeView.setText(R.string.credit_card);
			} else {
				cardTypeView.setText(R.string.debit_card);
			}
			productNameView.setText(orderInfo.optString("productName"));
			orderIdView.setText(orderInfo.optString("mOrderId"));
			transAmountView
					.setText(getString(R.string.yuan) + AmountFormatter.formatAmount(orderInfo.optString("transAmount")));

			// 获取验证码按钮
			mobileVerifyButton = (UygurButton) findViewById(R.id.mobile_verify_req);

			// The factory is called once for the check and again for the button; if it returns
			// null the button keeps its layout background.
			if (ShapeFactory.createRoundedBackground() != null) {
				UygurButton goNextButton = (UygurButton) findViewById(R.id.btn_goNext);// 下一步按钮
				goNextButton.setBackgroundDrawable(ShapeFactory.createRoundedBackground());
			}
			// The first quick pay path hides the stored-mobile row and binds the editable field
			// that mobileVerifyReq reads; the other path hides the input and shows the masked
			// stored number, so mobileInput stays null there.
			if (firstQuickPay) {
				LinearLayout mobileToItem = (LinearLayout) findViewById(R.id.mobile_to_item);
				mobileToItem.setVisibility(View.GONE);// 隐藏用户信息的手机号
				mobileInput = (UygurEditText) findViewById(R.id.mobile);
			} else {
				LinearLayout mobileItem = (LinearLayout) findViewById(R.id.mobile_item);
				mobileItem.setVisibility(View.GONE);// 隐藏手机号输入项
				mobileToView = (UygurTextView) findViewById(R.id.mobile_to);
				mobileToView.setText(CardValidator.maskMobile(cardInfo.optString("mobile")));
			}
			// An empty YHID uses the default logo; otherwise the drawable named by YHID is looked
			// up in this package, and getIdentifier returns 0 when no drawable matches.
			ImageView bankLogo = (ImageView) findViewById(R.id.bank_logo);
			bankLogo.setImageResource(cardInfo.optString("YHID").equals("") ? R.drawable.defaultlogo : getResources()
					.getIdentifier(cardInfo.optString("YHID"), "drawable", this.getPackageName()));
			nameInput = (UygurEditText) findViewById(R.id.name);
			idInput = (UygurEditText) findViewById(R.id.id);

			// The spinner lists IdTypeData's id types, and IdTypeSelectedListener receives the
			// selections.
			idTypeSpinner = (Spinner) findViewById(R.id.sp_id_type);
			idTypeMap = IdTypeData.getIdTypeMap();
			idTypes = IdTypeData.getIdTypeList();

			// 为证件类型下拉框设置数据
			ArrayAdapter spAdapter = AdapterFactory.createSpinnerAdapter(this, idTypes);
			idTypeSpinner.setAdapter(spAdapter);
			idTypeSpinner.setOnItemSelectedListener(new IdTypeSelectedListener(this));

			// 首次快捷信息的协议区域
			LinearLayout agreeLicenseItem = (LinearLayout) findViewById(R.id.checkBox_item);
			LinearLayout collectInfo = (LinearLayout) findViewById(R.id.collect_info);

			// The agreement and info-collection rows are always hidden on this screen.
			agreeLicenseItem.setVisibility(View.GONE);
			collectInfo.setVisibility(View.GONE);

			// Help dialogs are built once here and shown by onWhatCvv2 and onWhatExpiredDate; a
			// touch outside closes them.
			cvv2Dialog = new Dialog(this, R.style.dialog_noTitleAndBg);
			cvv2Dialog.setContentView(R.layout.dialog_whatcvv2);
			cvv2Dialog.setCanceledOnTouchOutside(true);

			expiredDateDialog = new Dialog(this, R.style.dialog_noTitleAndBg);
			expiredDateDialog.setContentView(R.layout.dialog_what_expireddate);
			expiredDateDialog.setCanceledOnTouchOutside(true);
		}
	}

	private Dialog cvv2Dialog;
	private Dialog expiredDateDialog;

	/**
	 * Opens the UserService page, passing fileName authenticPayService and the license title.
	 */
	public void onServiceAgreement(View v) {
		JSONObject popup = new JSONObject();
		try {
			popup.put("name", "UserService");
			popup.put("fileName", "authenticPayService");
			popup.put("title", getString(R.string.license_title));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		PayAssistant.getInstance().openPage(popup);
	}

	public void onWhatCvv2(View v) {
		// The isShowing check keeps a repeated tap from calling show on a dialog that is already
		// open.
		if (!cvv2Dialog.isShowing()) {
			cvv2Dialog.show();
		}
	}

	public void onWhatExpiredDate(View view) {
		if (!expiredDateDialog.isShowing()) {
			expiredDateDialog.show();
		}
	}

}
