/*
 * Takes a card number, checks it with the Luhn rule, and then runs two server checks before
 * starting the selected pay method. goNext strips spaces and sends Apay.checkPayAvailable.
 * applyProperty handles checkPayAvailable by sending Apay.checkCardBin with the same cardNo, and
 * handles checkCardBin by comparing cardType with payMethod, then opening AuthenticPay or
 * SetPayPwd or starting first quick pay. The spinner's pay types come from the shared quickPayFlow
 * session. A result code 30 from an add-card page either opens CardList or is handed back to the
 * caller.
 */
package com.evvinia.appayassistex.controller;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.evvinia.appayassistex.PayAssistant;
import com.evvinia.appayassistex.jsbridge.QuickPayFlow;
import com.evvinia.appayassistex.uygur.R;
import com.evvinia.appayassistex.uygur.UygurButton;
import com.evvinia.appayassistex.uygur.UygurEditText;
import com.evvinia.appayassistex.util.AdapterFactory;
import com.evvinia.appayassistex.util.CardValidator;
import com.evvinia.appayassistex.util.ShapeFactory;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户输入银行卡号
 */
public class CardNoInputController extends PayCallDispatcher {

	public UygurEditText cardNoEdit;
	public Spinner payTypeSpinner;
	Map payTypeMap;
	/**
	 * The same list as quickPayFlow.payTypes, used as the spinner's entries.
	 */
	List payTypes;
	/**
	 * Holds digits only once goNext has stripped the spaces. Both server commands send this value.
	 */
	public String cardNo;
	/**
	 * Compared with the pay_method_authentic and pay_method_union strings. It is read but not
	 * assigned in this class, so it must be set before goNext and checkCardBin use it.
	 */
	String payMethod;
	/**
	 * Sent as method in the checkPayAvailable request. Like payMethod, it is not assigned in this
	 * class.
	 */
	String cardMethod;
	
	@Override
	final protected void setLayout() {
		setContentView(R.layout.activity_card_no_input_controller);
	}
	@Override
	final protected String getTitleText() {
		return getString(R.string.card_No_input_title);
	}
	@Override
	final protected String getSubtitle() {
		return null;
	}
	
	@Override
	public View findViewByName(String name) {
		if (name == null) {
			return null;
		} else if ("checkCardBin".equals(name)) {
			return getWindow().getDecorView();
		} else if ("checkPayAvailable".equals(name)) {
			return getWindow().getDecorView();
		}
		return super.findViewByName(name);
	}
	/**
	 *  绑定卡号输入控件的监视器。检测字符输入，并对卡号进行分隔
	 */
	protected final void bindCardNoWatcher(EditText editText) {
		TextWatcher textWatcher = new CardNoTextWatcher(this, editText);
		editText.addTextChangedListener(textWatcher);
	}
	@Override
	public void applyProperty(View view, String method, Object result) {
		if (view == null || method == null)
			return;
		if (method.equals("checkCardBin")){
			// Authentic requires cardType "00" and union requires "01". On a mismatch a message is
			// shown and the method returns before super.applyProperty. Example: authentic with
			// "01" shows reselect_pay_type_credit and opens nothing.
			if(payMethod.equals(getString(R.string.pay_method_authentic)) && 
					 !((JSONObject) result).optString("cardType").equals("00")){//选鉴权，却绑定借记卡
				PayAssistant.getInstance().showMessage(getString(R.string.reselect_pay_type_credit));
				return;
			 }else if(payMethod.equals(getString(R.string.pay_method_union)) && 
					 !((JSONObject) result).optString("cardType").equals("01")){//选快捷，却绑定信用卡
				PayAssistant.getInstance().showMessage(getString(R.string.reselect_pay_type_debit));
				return;
			 }
			//绑卡
			try {
				((JSONObject) result).put("cardNo", cardNo);
			} catch (JSONException e4) {
				e4.printStackTrace();
			}
			// A cardType other than "00" or "01" dispatches nothing, but super.applyProperty
			// still runs.
			if(((JSONObject) result).optString("cardType").equals("00")){//鉴权
				try {
					((JSONObject) result).put("firstAuthenticPay", true);
				} catch (JSONException e3) {
					e3.printStackTrace();
				}
				// Both branches build the same payload: payCardInfo is the checkCardBin result,
				// now carrying cardNo and cardTypeLabel, and orderInfo comes from formData.data.
				JSONObject card = new JSONObject();
				try{
					((JSONObject) result).put("cardTypeLabel", getString(R.string.credit_card));
					card.put("payCardInfo", result);
					card.put("orderInfo", formData.optJSONObject("data").optJSONObject("orderInfo"));
					
				} catch (JSONException e2) {
					e2.printStackTrace();
				}
				JSONObject cardMap = new JSONObject();
				try {
					cardMap.put("name", "AuthenticPay");
					cardMap.put("firstQuickPay", true);
					cardMap.put("data", card);
					cardMap.put("title", PayAssistant.getInstance().session.currentController.getString(R.string.input_pay_info_title));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				PayAssistant.getInstance().openPage(cardMap);

			}else if(((JSONObject) result).optString("cardType").equals("01")){//银联快捷支付
				JSONObject card = new JSONObject();
				try{
					((JSONObject) result).put("cardTypeLabel", getString(R.string.deposit_card));
					card.put("payCardInfo", result);
					card.put("orderInfo", formData.optJSONObject("data").optJSONObject("orderInfo"));
				} catch (JSONException e2) {
					e2.printStackTrace();
				}
				JSONObject cardMap;
				// When quickPayFlow.payPwdSeted is "0" the payload goes to the SetPayPwd page. Any
				// other value hands it straight to startFirstQuickPay.
				if (PayAssistant.getInstance().session.quickPayFlow.payPwdSeted.equals("0")) {
					// 设置支付密码
					cardMap = new JSONObject();
					try {
						cardMap.put("name", "SetPayPwd");
						cardMap.put("data", card);
						cardMap.put("title", PayAssistant.getInstance().session.currentController.getString(R.string.set_pay_pwd_title));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					PayAssistant.getInstance().openPage(cardMap);
				} else {
					// 调用快捷支付
					PayAssistant.getInstance().session.quickPayFlow.startFirstQuickPay(card);
				}
			}
		}else if (method.equals("checkPayAvailable")){//检查是否可支付
			// If cardNo were null, put would store nothing and optString would then give an empty
			// string, so checkCardBin is always sent a string cardNo.
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("cardNo", cardNo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String binCardNo = jsonObject.optString("cardNo");
			JSONObject json = new JSONObject();
			try {
				json.put("cardNo", binCardNo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			PayCallDispatcher.sendCommand("Apay.checkCardBin",json);
			
		}
		// Runs for both handled methods unless the cardType mismatch returned first.
		super.applyProperty(view, method, result);
	}
	
	public void goNext(View view){
		cardNo = cardNoEdit.getText().toString();
		StringBuffer newCardNo = new StringBuffer();
		// Splitting on single spaces and joining removes the separators the card number watcher
		// inserts. Example: "1234 5678 9012" becomes "123456789012", and empty pieces from double
		// spaces add nothing.
		String[] cardNos = cardNo.split(" ");
		for(int i=0;i<cardNos.length;i++){
			newCardNo.append(cardNos[i]);
		}
		cardNo = newCardNo.toString();
		// 卡号校验
		if(!CardValidator.isValidLuhn(cardNo)){
			PayAssistant.getInstance().showMessage(getString(R.string.reinput_cardno));
		}else{
			JSONObject cardObj = new JSONObject();
			try{
				cardObj.put("method", cardMethod);
				cardObj.put("name", payMethod);
				cardObj.put("cardNo", cardNo);
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
			//检查是否可以支付
			QuickPayFlow flow = PayAssistant.getInstance().session.quickPayFlow;
			try {
				cardObj.put("merchId", flow.order.merchantId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			PayCallDispatcher.sendCommand("Apay.checkPayAvailable", cardObj);
		}
	}
	
	public void supportedBank(View view){
		JSONObject json = new JSONObject();
		try {
			json.put("name", "BankList");
			json.put("data", null);
			json.put("title", getString(R.string.supported_card_list));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		PayAssistant.getInstance().openPage(json);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		/**
		 * 添加卡返回
		 */
		if(30 == resultCode){
			if(data != null){
				// On a first payment, the added card is appended to formData's own cardList and
				// CardList opens with that data. Otherwise code 30 and the intent go to the
				// caller, whose CardListController appends the card.
				if(formData.optBoolean("firstPay")){
					JSONObject jsonObj = new JSONObject();
					try {
						JSONObject addedNewCard = new JSONObject(data.getExtras().getString("addedCard"));
						formData.optJSONObject("data").optJSONArray("cardList").put(addedNewCard);
						jsonObj.put("name", "CardList");
						jsonObj.put("data", formData.optJSONObject("data"));
						jsonObj.put("title", getString(R.string.card_list));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					PayAssistant.getInstance().openPage(jsonObj);
				}else{
					setResult(resultCode, data);
					this.finish();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		// optJSONObject(0) is null when cardList is empty. With no bound card and only one pay
		// type, back aborts the pay flow, and otherwise it just closes the page.
		if (formData.optJSONObject("data").optJSONArray("cardList").optJSONObject(0)== null) {
			if(PayAssistant.getInstance().session.quickPayFlow.payTypes.size()==1){
				PayAssistant.getInstance().session.quickPayFlow.abortPay();
			}else{
				super.onBackPressed();
			}
		}else
			super.onBackPressed();
	}
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (formData == null) {
			this.finish();
			return;
		}
		formData.optJSONObject("data").toString();
		cardNoEdit = (UygurEditText)this.findViewById(R.id.card_No);
		payTypeSpinner = (Spinner) this.findViewById(R.id.sp_payType);
		payTypeMap = PayAssistant.getInstance().session.quickPayFlow.payMethods;
		payTypes = PayAssistant.getInstance().session.quickPayFlow.payTypes;
		ArrayAdapter payTypeAdapter = AdapterFactory.createSpinnerAdapter(
				this, payTypes);
		payTypeSpinner.setAdapter(payTypeAdapter);
		// PayTypeSelectListener is given this controller.
		payTypeSpinner.setOnItemSelectedListener(new PayTypeSelectListener(this));
	     //卡号监听支持空格
	    this.bindCardNoWatcher(this.cardNoEdit);
		//设置下一步按钮背景
		if(ShapeFactory.createRoundedBackground() != null){
			UygurButton nextButton = (UygurButton) this.findViewById(R.id.btn_goNext);
			nextButton.setBackgroundDrawable(ShapeFactory.createRoundedBackground());
		
		} 
	}
}
