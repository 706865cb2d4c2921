/*
 * Drives the quick-pay screen where the user confirms a card payment with an SMS code and a
 * six-digit payment password. onCreate fills the card and order views from formData and sends
 * Apay.reqApPayOrder. The "apPayOrder" action in applyProperty then stores the payment order id
 * and info type that mobileVerifyReq and goNext both send. goNext refuses to submit until the
 * "reqQuickPayCode" action has set codeSent. It then validates and sends Apay.quickPay, and the
 * "quickPay" action opens the PayResult page with the formatted amount. Backing out of a first
 * quick pay hands the new card back to the caller with result code 30.
 */
package com.evvinia.appayassistex.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import apmp.cn.evvinia.passguard.APMPPassGuardEdit;

import com.evvinia.appayassistex.PayAssistant;
import com.evvinia.appayassistex.crypto.CipherKeyManager;
import com.evvinia.appayassistex.jsbridge.QuickPayFlow;
import com.evvinia.appayassistex.uygur.R;
import com.evvinia.appayassistex.uygur.UygurButton;
import com.evvinia.appayassistex.uygur.UygurEditText;
import com.evvinia.appayassistex.uygur.UygurTextView;
import com.evvinia.appayassistex.util.AmountFormatter;
import com.evvinia.appayassistex.util.CardValidator;
import com.evvinia.appayassistex.util.ShapeFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 快捷支付控制页面<br>
 * <p/>
 * 对应页面: {@code 手机号获取验证页面}<br>
 * 对应控制器: {@code QuickPayController} (当前页面)
 *
 * @see PayCallDispatcher
 */
public class QuickPayController extends PayCallDispatcher {

	/**
	 * Also copied onto the session's QuickPayFlow when it is set, so code outside this page reads
	 * the same value.
	 */
	private String apPayOrderId;
	private String payInfoType;

	private UygurTextView mobileText; //手机号
	/**
	 * Shows the card's cardTypeLabel field, not its cardType field.
	 */
	private UygurTextView cardTypeText; //卡类型
	private UygurTextView productNameText; //订单商品
	private UygurTextView orderIdText; //商户订单号
	private UygurTextView amountText; //交易金额

	/**
	 * Limited to six characters in onCreate. goNext reads its output only after handing it a newly
	 * prepared cipher key.
	 */
	private APMPPassGuardEdit payPwdEdit; //支付密码
	private UygurEditText authCodeEdit; //短信验证码


	/**
	 * Null until the "reqQuickPayCode" action stores "0". goNext tests only for null, so any
	 * non-null value unlocks it.
	 */
	private String codeSent; // 是否已经请求过验证码
    /**
     * The data.orderInfo object taken in onCreate. The "quickPay" action reads transAmount and
     * transCurrency from it later.
     */
    private JSONObject orderInfo;//订单信息

    /**
	 * {@inheritDoc}
	 */
	@Override
	protected final View findViewByName(String name) {
		// 定义action与View的映射关系
		if (name == null) { // 校验输入
			return null;
		}
		// Each of these five action names resolves to the window's decor view, so applyProperty
		// gets a non-null view for them. Any other name falls back to the parent's mapping.
		if ("reqQuickPayCode".equals(name)) {
			return getWindow().getDecorView();
		}
		if ("apPayOrder".equals(name)) {
			return getWindow().getDecorView();
		}
		if ("quickPay".equals(name)) {
			return getWindow().getDecorView();
		}
		if ("mobileVerifyView".equals(name)) {
			return getWindow().getDecorView();
		}
		if ("verifyCd".equals(name)) {
			return getWindow().getDecorView();
		}
		return super.findViewByName(name);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final void setLayout() {
		setContentView(R.layout.activity_quick_pay_controller);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final void applyProperty(View view, String action, Object value) {
		// Calls with no view or no action stop here, before the parent handler runs.
		if (view == null || action == null) {
			return;
		}

		// 定义action处理流程
		if (action.equals("startTimer")) {
			// startTimer does not return, so after the button is disabled and the timer started,
			// the parent handler also sees this action.
			mobileVerifyButton.setEnabled(false);
			new AuthTimer(this).start(); // 开始计时
		} else if (action.equals("reqQuickPayCode")) {
			// The return keeps this action from reaching the parent handler.
			codeSent = "0";
			return;
		} else if (action.equals("apPayOrder")) {
			// value must be a JSONObject here, or the cast throws. goNext and mobileVerifyReq both
			// send these two ids, so they are empty until this action arrives.
			apPayOrderId = ((JSONObject) value).optString("apPayOrderId");
			payInfoType = ((JSONObject) value).optString("payInfoType");
            PayAssistant.getInstance().session.quickPayFlow.apPayOrderId = apPayOrderId;
			return;
		} else if (action.equals("quickPay")) {

            // Uses the orderInfo stored in onCreate. The amount goes through AmountFormatter, the
            // same way as the on-screen amount.
            JSONObject data = new JSONObject();
				try {
					data.put("transAmount", AmountFormatter.formatAmount(orderInfo.optString("transAmount")));
					data.put("transCurrency", orderInfo.optString("transCurrency"));
				} catch (JSONException e) {
					e.printStackTrace();
				}

			JSONObject msg = new JSONObject();
				try {

					// PayResult is the page name passed to openPage. This branch does not return,
					// so the parent handler also runs for quickPay.
					msg.put("name", "PayResult");
					msg.put("data", data);
					msg.put("title", getString(R.string.pay_result));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// 尝试发送消息
				PayAssistant.getInstance().openPage(msg);

		} else if (action.equals("code")) {
			// Swallowed: returning keeps "code" from the parent handler.
			return;
		}

		super.applyProperty(view, action, value);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final String getTitleText() {
		return formData.optString("title");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final String getSubtitle() {
		return null;
	}
    //忘记支付密码
    public void forgetPassword(View view)
    {

        // Opens the ForgetPwd page with cardType resetPayPwd. Under org.json, putting null removes
        // the key, so the message carries no data field.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", "ForgetPwd");
            jsonObject.put("cardType", "resetPayPwd");
            jsonObject.put("data", null);
            jsonObject.put("title",getString(R.string.forget_pay_pwd_title));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 尝试发送消息
        PayAssistant.getInstance().openPage(jsonObject);


    }

    /**
	 * 下一步<br>
	 * 
	 * @param v 事件源
	 */
	public void goNext(View v) {
		
		// 尚未获取验证码时提示先获取
		if (codeSent == null) {
			// Nothing is sent while no code request has been acknowledged.
			PayAssistant.getInstance().showMessage(getString(R.string.get_verify_code_first));
		} else {
			CipherKeyManager cipherKeyManager = CipherKeyManager.getInstance();
			// A fresh key is prepared on each submit and set on the password field before its
			// output is read. The same key value is sent below as ciperKey.
			cipherKeyManager.prepare();

			payPwdEdit.setCipherKey(cipherKeyManager.cipherKey);
			// pin is always empty here. It is still sent and prefixed like the other marked
			// fields.
			String pin = "";
			String payPwd = payPwdEdit.getOutput1();
			String authCode = authCodeEdit.getText().toString();
			
			// 校验验证码输入框，验证密码输入框
			JSONObject values = new JSONObject();
			try {
				values.put("apPayOrderId",apPayOrderId);
				values.put("payInfoType", payInfoType);
				// Requires formData.data.payCardInfo to exist, otherwise this line throws. The
				// same path is read in mobileVerifyReq, onBackPressed and onCreate.
				values.put("cardId", formData.optJSONObject("data").optJSONObject("payCardInfo").optString("apAgreementNo"));
				values.put("payPwd", payPwd);
				values.put("payPwd_len", payPwdEdit.getOutput3());// 输入的密码长度
				values.put("pin", pin);
				values.put("ciperKey", cipherKeyManager.cipherKey); // 注意CipherKey的大小写
				values.put("authCode", authCode);
			} catch (JSONException e) {
				e.printStackTrace();
			}

            // Both validators receive the whole values object, and nothing is sent unless both
            // accept it.
            if(CardValidator.validatePayPassword(values) && CardValidator.validateVerifyCode(values)){
                // 以特定前缀标记数据项需要加密
                try {
                    values.put("cardId", "_TDS_" + values.optString("cardId"));
                    values.put("payPwd", "_TDS_" + values.optString("payPwd"));
                    values.put("pin", "_TDS_" + values.optString("pin"));
                    values.put("headerCrypt", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // payPwd_len was only needed by the validators above. The command still carries
                // ciperKey and authCode.
                values.remove("payPwd_len"); //多余数据项删除

                PayCallDispatcher.sendCommand("Apay.quickPay", values);

			}

		}



	}


	/**
	 * Assigned in onCreate and disabled when the startTimer action arrives.
	 */
	UygurButton mobileVerifyButton;

	/**
	 * 获取手机验证码<br>
	 * 
	 * @param v 事件源
	 */
	public void mobileVerifyReq(View v) {

		// The card id is prefixed here as well. actionType reqQuickPayCode is also one of the
		// names findViewByName maps.
		JSONObject values = new JSONObject();
		try {
			values.put("apPayOrderId",apPayOrderId);
            values.put("payInfoType", payInfoType);
			values.put("cardId", "_TDS_"+formData.optJSONObject("data").optJSONObject("payCardInfo").optString("apAgreementNo"));
			values.put("headerCrypt", true);
			values.put("actionType", "reqQuickPayCode");
		} catch (JSONException e) {
			e.printStackTrace();
		}

        // Unlike goNext and onCreate, this request goes through the session's QuickPayFlow rather
        // than sendCommand.
        PayAssistant.getInstance().session.quickPayFlow.requestAuthCode(values);

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onBackPressed() {
		// Only a first quick pay returns card data. Otherwise the page finishes with no result
		// set.
		if ("firstQuickPay".equals(formData.optString("actionType"))) {
			// 首次快捷支付时, 返回时携带新增卡信息
			Intent intent = new Intent();
			JSONObject resultCard = new JSONObject();
			try {
				// Card fields are copied from payCardInfo. Mobile and cardNo are masked before
				// they leave this page, while both type labels are fixed resource strings rather
				// than card data.
				resultCard.put("apAgreementNo", formData.optJSONObject("data").optJSONObject("payCardInfo").optString("apAgreementNo"));
				resultCard.put("bankCode", formData.optJSONObject("data").optJSONObject("payCardInfo").optString("bankCode"));
				resultCard.put("bankName", formData.optJSONObject("data").optJSONObject("payCardInfo").optString("bankName"));
				resultCard.put("cardType", formData.optJSONObject("data").optJSONObject("payCardInfo").optString("cardType"));
				resultCard.put("btypeName", getString(R.string.debit_card));
				resultCard.put("cardTypeLabel", getString(R.string.deposit_card));

				resultCard.put("label", getString(R.string.pay_method_union));
				resultCard.put("mobile", CardValidator.maskMobile(formData.optJSONObject("data").optJSONObject("payCardInfo").optString("mobile")));
				resultCard.put("cardNo", CardValidator.maskCardNumber(formData.optJSONObject("data").optJSONObject("payCardInfo").optString("cardNo")));



			} catch (JSONException e) {
				e.printStackTrace();
			}
			intent.putExtra("addedCard", resultCard.toString());
			// 30 is the code SetPayPwdController.onActivityResult forwards to its own caller.
			setResult(30, intent);
		}
		finish();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// finish does not end onCreate, so all setup sits in the else branch and does not run when
		// formData is missing.
		if (null == formData) {
			finish();
		} else {
			JSONObject jsonObject = new JSONObject();

			try {
				// The order request combines the prefixed card id, the apOrderId already held in
				// the shared QuickPayFlow, and payType 1.
				jsonObject.put("cardId", "_TDS_" + formData.optJSONObject("data").optJSONObject("payCardInfo").optString("apAgreementNo"));
				jsonObject.put("headerCrypt", true);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			QuickPayFlow flow = PayAssistant.getInstance().session.quickPayFlow;

            // 请求后台生成订单
            try {
                jsonObject.put("apOrderId", flow.apOrderId);
                jsonObject.put("payType", 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Sent before the views are filled. apPayOrderId stays unset until the apPayOrder
            // action arrives.
            PayCallDispatcher.sendCommand("Apay.reqApPayOrder", jsonObject);


			// 取出卡信息
			JSONObject cardInfo = formData.optJSONObject("data").optJSONObject("payCardInfo");
            orderInfo = formData.optJSONObject("data").optJSONObject("orderInfo");

			String mobileString = cardInfo.optString("mobile");


			// 在控件中设置手机号
			mobileText = (UygurTextView) findViewById(R.id.mobile_to);
			mobileText.setText(mobileString);
			
			// 在控件中设置银行名称和卡号
			UygurTextView bankNameText = (UygurTextView) findViewById(R.id.bank_name);
			bankNameText.setText(cardInfo.optString("bankName"));
			
			UygurTextView cardNoText = (UygurTextView) findViewById(R.id.card_No);
			cardNoText.setText(CardValidator.maskCardNumber(cardInfo.optString("cardNo")));
			
			cardTypeText = (UygurTextView) findViewById(R.id.card_type);
			productNameText = (UygurTextView) findViewById(R.id.product_name);
			orderIdText = (UygurTextView) findViewById(R.id.mOrder_Id);
			amountText = (UygurTextView) findViewById(R.id.trans_amount);
			
			// 设置银行LOGO
			ImageView logo = (ImageView) findViewById(R.id.bank_logo);
			// An empty bankCode gets the default logo. Otherwise the drawable named by bankCode is
			// looked up, and getIdentifier gives 0 when no drawable has that name.
			logo.setImageResource(cardInfo.optString("bankCode").equals("") ? R.drawable.defaultlogo
                    : getResources().getIdentifier(cardInfo.optString("bankCode"),
                            "drawable", getPackageName()));


			productNameText.setText(orderInfo.optString("productName"));
			orderIdText.setText(orderInfo.optString("mOrderId")); // 商户订单号
			amountText.setText(getString(R.string.yuan) + AmountFormatter.formatAmount(orderInfo.optString("transAmount")));


            String cardType = cardInfo.optString("cardTypeLabel");
            cardTypeText.setText(cardType);

			/**
			 * 获取验证码按钮
			 */
			mobileVerifyButton = (UygurButton) findViewById(R.id.mobile_verify_req);

			/**
			 * 获取输入验证码编辑框
			 */
			authCodeEdit = (UygurEditText) findViewById(R.id.auth_code);

			// 设置圆角的背景
			{
				// createRoundedBackground is called a second time for the drawable actually set,
				// so the tested instance is not the one used.
				if (ShapeFactory.createRoundedBackground() != null) {
					UygurButton btn = (UygurButton) findViewById(R.id.btn_goNext);
					btn.setBackgroundDrawable(ShapeFactory.createRoundedBackground());
				}
			}

			/**
			 * 设置密码键盘初始状态
			 */
			payPwdEdit = (APMPPassGuardEdit) findViewById(R.id.pay_Pwd); // 支付密码
			// Six is also the length SetPayPwdController requires when the password is set.
			payPwdEdit.setMaxLength(6);
	
			// c is called before bindPassGuard, the same order SetPayPwdController uses for both
			// of its fields.
			payPwdEdit.c();
			bindPassGuard(this, payPwdEdit);
		}
	}
}
