/*
 * Unbinds one card chosen from the delete list. onCreate reads label, cardNo, apAgreementNo and
 * cardTypeLabel from formData.data. For the authentic method it shows the mobile field, and for
 * the union method it shows the pay password field and the forget-password link, along with the
 * masked number, bank name and logo. goNext sends Apay.deleteCreditCard with cardNo and mobile, or
 * Apay.deleteCard with the encrypted password. A deleteCard result shows a confirmation dialog,
 * and finishWithDeletedCard returns result code 20 with the JSON that CardListController filters
 * on.
 */
package com.evvinia.appayassistex.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import apmp.cn.evvinia.passguard.APMPPassGuardEdit;

import com.evvinia.appayassistex.PayAssistant;
import com.evvinia.appayassistex.crypto.CipherKeyManager;
import com.evvinia.appayassistex.dialog.AlertHelper;
import com.evvinia.appayassistex.uygur.R;
import com.evvinia.appayassistex.uygur.UygurButton;
import com.evvinia.appayassistex.uygur.UygurEditText;
import com.evvinia.appayassistex.uygur.UygurTextView;
import com.evvinia.appayassistex.util.CardValidator;
import com.evvinia.appayassistex.util.ShapeFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解绑卡
 */
public class DeleteCardController extends PayCallDispatcher {
	public APMPPassGuardEdit payPwdEdit;
	private UygurTextView cardNoText;
	private UygurTextView bankNameText;
	private UygurTextView cardTypeText;
	private UygurEditText mobileEdit;
	/**
	 * Taken from data.label. It picks which inputs are shown and which delete command goNext
	 * sends.
	 */
	private String payMethod;
	/**
	 * Sent as cardId for union deletes, and returned as deletedCard for deposit cards.
	 */
	private String apAgreementNo;
	public String cardNo;
	public String cardTypeLabel;
	public String deletedCard;

	

	@Override
	final protected View findViewByName(String name) {
		if (name == null) {
			return null;
		} else if ("deleteCard".equals(name)) {
			return getWindow().getDecorView();
		}
		return super.findViewByName(name);
	}
	
	@Override
	final protected void setLayout() {
		setContentView(R.layout.activity_delete_card_controller);
	}
	
	@Override
	final protected void applyProperty(View view, String method, Object result){
		if (view == null || method == null)
			return;
		// Any deleteCard result opens the delete_card_ok dialog. The result's content is not read
		// here.
		if (method.equals("deleteCard")){
			AlertHelper.showResMessageDialog(DeleteCardController.this,
					R.string.delete_card_ok, new DeleteConfirmListener(
							DeleteCardController.this), 0);
		}
		super.applyProperty(view, method, result);
	}
	
	@Override
	final protected String getTitleText() {
		return formData.optString("title");
	}

	@Override
	final protected String getSubtitle() {
		return null;
	}
	/**
	 * 忘记支付密码
	 * @param : view
	 */
	@SuppressWarnings("unused")
	public void forgetPassword(View view){
		// cardType resetPayPwd is placed at the top level of the page request, not inside data.
		JSONObject json = new JSONObject();
		try {
			json.put("name", "ForgetPwd");
			json.put("cardType", "resetPayPwd");
			json.put("data", null);
			json.put("title", getString(R.string.forget_pay_pwd_title));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		PayAssistant.getInstance().openPage(json);
	}
	@SuppressWarnings("unused")
	public void goNext(View view){
		JSONObject view2server = new JSONObject();
		// If the mobile number is invalid, nothing is sent from here.
		if(payMethod.equals(getString(R.string.pay_method_authentic))){
			String mobile = mobileEdit.getText().toString();
			if(CardValidator.isValidMobile(mobile)){
				try {
					view2server.put("cardNo", cardNo);
					view2server.put("mobile", mobile);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				//提交信用卡删除
				PayCallDispatcher.sendCommand("Apay.deleteCreditCard", view2server);
			}
		}
		else if(payMethod.equals(getString(R.string.pay_method_union))){
			//使用apm密码控件加密信息
			//生成密钥
			CipherKeyManager mngr = CipherKeyManager.getInstance();
			// prepare runs before cipherKey is read. The same field is then set on the password
			// control and sent as ciperKey, so the request carries the key that was set on the
			// control.
			mngr.prepare();
			payPwdEdit.setCipherKey(mngr.cipherKey);
	
			String out1 = payPwdEdit.getOutput1();// 数据加密（密码键盘提高的加密格式）
			String out2 = payPwdEdit.getOutput2();// 数据加密（密码键盘提高的Md5格式）
	
			
			try {
				view2server.put("cardNo", cardNo);
				view2server.put("cardId", apAgreementNo);
				view2server.put("payPwd", out1);
				view2server.put("payPwd_md5_hash", out2);
				view2server.put("payPwd_len", payPwdEdit.getOutput3());  //输入支付密码的长度
				// Sent as the string "true" or "false", not as a JSON boolean.
				view2server.put("check", payPwdEdit.b() ? "true" : "false");
				view2server.put("ciperKey", mngr.cipherKey);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// validatePayPassword inspects the assembled request, so every field must be in it
			// before this check. If the check fails, nothing is sent.
			if (CardValidator.validatePayPassword(view2server)){
				//提交银联卡删除
				PayCallDispatcher.sendCommand("Apay.deleteCard", view2server);
			}
			
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (formData == null) {
			this.finish();
			return;
		}
		try {
			// label and cardNo use getString, so if either is missing a JSONException is printed,
			// the field stays null, and the lines after it in this try are skipped.
			payMethod = formData.optJSONObject("data").getString("label");
			cardNo = formData.optJSONObject("data").getString("cardNo");
			apAgreementNo = formData.optJSONObject("data").optString("apAgreementNo");
			cardTypeLabel = formData.optJSONObject("data").optString("cardTypeLabel");
		} catch (JSONException e3) {
			e3.printStackTrace();
		}
		
		//根据支付方式隐藏相应部分
		if(payMethod.equals(getString(R.string.pay_method_authentic))){
			LinearLayout payPwdLL = (LinearLayout) this.findViewById(R.id.pay_pwd_item);
			LinearLayout forgetPwd = (LinearLayout) this.findViewById(R.id.forget_pwd_btn);
			payPwdLL.setVisibility(View.GONE);
			forgetPwd.setVisibility(View.GONE);
		}else if(payMethod.equals(getString(R.string.pay_method_union))){
			LinearLayout mobileLL = (LinearLayout) this.findViewById(R.id.mobile_input_item);
			mobileLL.setVisibility(View.GONE);
		}
		
		//初始化支付密码控件
		mobileEdit = (UygurEditText) this.findViewById(R.id.mobile_input);
		payPwdEdit = (APMPPassGuardEdit) findViewById(R.id.pay_pwd);
		payPwdEdit.setMaxLength(6);
		payPwdEdit.c();
		
		this.bindPassGuard(this,payPwdEdit);
		cardNoText = (UygurTextView) this.findViewById(R.id.card_No);
		cardNoText.setText(CardValidator.maskCardNumber(formData.optJSONObject("data").optString("cardNo")));
		
		//银行名称、卡类型、logo显示
		bankNameText = (UygurTextView) this.findViewById(R.id.bank_name);
		cardTypeText = (UygurTextView) this.findViewById(R.id.card_type);
		cardTypeText.setText(cardTypeLabel);
		bankNameText.setText(formData.optJSONObject("data").optString("bankName"));
		ImageView bankImage = (ImageView) this.findViewById(R.id.bank_logo);
		int resId;
		// Same logo rule as CardListController.loadBankInfo: an empty bankCode gives the default
		// logo, and an unknown code gives resource id 0.
		if(formData.optJSONObject("data").optString("bankCode").equals("")){
			resId = R.drawable.defaultlogo;
		}else{
			resId = getResources().getIdentifier(
					formData.optJSONObject("data").optString("bankCode"), "drawable",
					getPackageName());//查找卡对应的银行logo
		}
		bankImage.setImageResource(resId);
		//设置下一步按钮背景
		if(ShapeFactory.createRoundedBackground() != null){
			UygurButton nextButton = (UygurButton) this.findViewById(R.id.btn_goNext);
			nextButton.setBackgroundDrawable(ShapeFactory.createRoundedBackground());
										
		} 
	}
	
	/**
	 * 解绑卡成功返回删除信息给卡列表
	 */
	public void finishWithDeletedCard(){
		Intent intent = new Intent();
		JSONObject jsonObj = new JSONObject();
		// Deposit cards report apAgreementNo and credit cards report cardNo as deletedCard. Under
		// any other label the field keeps its earlier value.
		if(cardTypeLabel.equals(getString(R.string.deposit_card))){
			deletedCard = apAgreementNo;
		}else if(cardTypeLabel.equals(getString(R.string.credit_card))){
			deletedCard = cardNo;
		}
		try {
			jsonObj.put("deletedCardType", cardTypeLabel);
			jsonObj.put("deletedCard", deletedCard);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		intent.putExtra("deletedCard", jsonObj.toString());
		// Result code 20 is the code that DeleteCardListController forwards and CardListController
		// filters on.
		setResult(20, intent);
		finish();
	}
}
