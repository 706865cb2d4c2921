/*
 * Shows the user's bound cards for an order and moves to the next step by opening named pages
 * through PayAssistant. onCreate reads cardList and apOrderId from formData.data. It then adds a
 * logo resource and a bank name to each card in loadBankInfo and binds the list to a
 * CardInfoAdapter. Whether apOrderId is empty decides three things: whether the bottom buttons
 * show, which page addCard opens, and what back does. Result code 20 from the delete flow removes
 * a card and result code 30 from the add flow appends one, and each rebuilds the adapter. A
 * mobilePayCheckCard result is sent to an authentic, sign or quick pay page according to its
 * returnParam fields.
 */
package com.evvinia.appayassistex.controller;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.evvinia.appayassistex.PayAssistant;
import com.evvinia.appayassistex.adapter.CardInfoAdapter;
import com.evvinia.appayassistex.uygur.R;
import com.evvinia.appayassistex.widget.ExtendListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardListController extends PayCallDispatcher {
	private ExtendListView cardListView;
	private CardInfoAdapter cardAdapter;
	/**
	 * Card objects given to the adapter. loadBankInfo writes resId and bankName into them in
	 * place, and a delete result replaces this reference with a filtered array.
	 */
	JSONArray cardList;
	private JSONArray filteredCards;
	/**
	 * Both values come from the deletedCard extra of a result code 20. deletedCard is matched
	 * against each card's cardNo.
	 */
	private String deletedCardType;
	private String deletedCard;
	/**
	 * Empty when orderInfo has no apOrderId, because optString returns an empty string for a
	 * missing key. In that case the bottom buttons are hidden, addCard opens BindCardNoInput, and
	 * back finishes with a result.
	 */
	String apOrderId;
	/**
	 * Passed to every CardInfoAdapter built here, so a rebuilt list keeps the same bottom layout
	 * choice.
	 */
	private Boolean bottomHidden; 
	@Override
	final protected void setLayout() {
		setContentView(R.layout.activity_card_list_controller);
	}
	@Override
	final protected View findViewByName(String name) {
		if (name == null) {
			return null;
		} else if ("mobilePayCheckCard".equals(name)) {
			return getWindow().getDecorView();
		}
		return super.findViewByName(name);
	}
	@Override
	final protected void applyProperty(View view, String method, Object result){
		JSONObject jsonResult;
		if (view == null || method == null)
			return;
		// returnParam must be an object. If it is an array whose first element is an object, this
		// logs and stops; if it is missing or any other array, this stops. If it is an object,
		// getJSONArray throws, the exception is swallowed and routing goes on.
		if (method.equals("mobilePayCheckCard")){
			try {
				jsonResult = (JSONObject) result;
				if (jsonResult.getJSONArray("returnParam").getJSONObject(0)!=null){
					Log.e("error", "returnParam is an array!!!");
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// From here on, result must be a JSONObject whose returnParam is an object.
			if (((JSONObject) result).optJSONObject("returnParam") == null) return;
			
			// ZFLX "01" picks the authentic page, and otherwise QYLX "01" or "02" picks the sign
			// page. Anything else, including absent fields that read as empty strings, goes to
			// quick pay. Example: ZFLX "02" with QYLX "02" opens SignCard.
			if(((JSONObject) result).optJSONObject("returnParam").optString("ZFLX")
					.equals("01")) {   //鉴权支付
				// AuthenticPay20 receives only returnParam and paramList, while the other two
				// branches pass the whole result as data.
				JSONObject card = new JSONObject();
				try{
					card.put("returnParam",((JSONObject) result)
							.optJSONObject("returnParam"));
					card.put("paramList",((JSONObject) result)
							.optJSONArray("paramList"));
				} 
				catch (JSONException e1) {
					e1.printStackTrace();
				}
				JSONObject jsonObj = new JSONObject();
				try {
					jsonObj.put("name", "AuthenticPay20");
					jsonObj.put("sign", true);
					jsonObj.put("data", card);
					jsonObj.put("title", getString(R.string.input_pay_info_title));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				PayAssistant.getInstance().openPage(jsonObj);
			} else if(((JSONObject) result).optJSONObject("returnParam").
					optString("QYLX").equals("01") || ((JSONObject) result).optJSONObject("returnParam").
					optString("QYLX").equals("02")){  //签约支付
				JSONObject card = new JSONObject();
				try{
					// cardNo is read from the top level of result, not from returnParam.
					card.put("cardNo", ((JSONObject)result).optString("cardNo"));
					card.put("name","SignCard");
					card.put("sign",true);
					card.put("data",result);
					card.put("title", getString(R.string.input_pay_info_title));
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				PayAssistant.getInstance().openPage(card);
			} else{ //快捷支付
				JSONObject card = new JSONObject();
				try{
					card.put("name","QuickPay20");
					card.put("data",result);
					card.put("title", getString(R.string.input_pay_info_title));
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				PayAssistant.getInstance().openPage(card);
			}
		}
		
		// Runs after a page has been opened too. Only the early returns above stop the superclass
		// from seeing the result.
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
	 * 订单页面  查看已支持的银行列表
	 * @param : view
	 */
	@SuppressWarnings("unused")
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
	/**
	 * 订单页面  添加新卡
	 * @param : view
	 */
	@SuppressWarnings("unused")
	public void addCard(View view){
		// The next page gets the order, the payPwdSeted flag and the current cardList. strPayData
		// is added only when there is no apOrderId.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("orderInfo", formData.optJSONObject("data")
					.optJSONObject("orderInfo"));
			jsonObject.put("payPwdSeted", formData.optJSONObject("data")
					.optString("payPwdSeted"));
			jsonObject.put("cardList", cardList);
			if(apOrderId.equals("")){
				jsonObject.put("strPayData", formData.optJSONObject("data")
						.optJSONObject("strPayData"));
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		JSONObject jsonObj = new JSONObject();
		// With no order id the user is only binding a card. With one, a single available pay type
		// goes straight to CardNoInput20 and several go through PayTypeSelect first.
		if(apOrderId.equals("")){
			try {
				jsonObj.put("name", "BindCardNoInput");
				jsonObj.put("data", jsonObject);
				jsonObj.put("title", getString(R.string.card_No_input_title));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			try {
				if(PayAssistant.getInstance().session.quickPayFlow.payTypes.size() == 1)
					jsonObj.put("name", "CardNoInput20");
				else
					jsonObj.put("name", "PayTypeSelect");
				jsonObj.put("data", jsonObject);
				jsonObj.put("title", getString(R.string.card_No_input_title));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		PayAssistant.getInstance().openPage(jsonObj);
	}
	/**
	 * 订单页面  删除卡
	 * @param : view
	 */
	@SuppressWarnings("unused")
	public void deleteCard(View view){
		// The whole cardList is the data. The card picked for deletion comes back here as result
		// code 20.
		JSONObject json = new JSONObject();
		try {
			json.put("name", "DeleteCardList");
			json.put("data", cardList);
			json.put("title", getString(R.string.select_card));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		PayAssistant.getInstance().openPage(json);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The extra is the JSON string that DeleteCardController.finishWithDeletedCard builds,
		// holding deletedCardType and deletedCard.
		if(20 == resultCode){
			// 删除卡
			if(data != null){
				try {
					JSONObject delete = new JSONObject(data.getExtras().getString("deletedCard"));
					deletedCardType = delete.getString("deletedCardType");
					deletedCard = delete.getString("deletedCard");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// A card is dropped only when its cardNo equals deletedCard and deletedCardType is
				// the deposit or credit label. Example: with the credit label and deletedCard
				// "1234", a card "1234" fails the second clause and is removed, while "5678" is
				// kept. Under any other label every card is kept.
				filteredCards = new JSONArray();
				for(int i = 0;i<cardList.length();i++){
					if((!deletedCardType.equals(getString(R.string.deposit_card)) ||
							!deletedCard.equals(cardList.optJSONObject(i).optString("cardNo")))
							&&(!deletedCardType.equals(getString(R.string.credit_card)) ||
							!deletedCard.equals(cardList.optJSONObject(i).optString("cardNo"))) ){
						filteredCards.put(cardList.optJSONObject(i));
					}
				}
				
				cardList = filteredCards;
				// Rebuilt with the same bottomHidden so the layout matches the first build.
				cardAdapter = new CardInfoAdapter(CardListController.this, cardList,bottomHidden);
				cardListView.setAdapter(cardAdapter);
			}
		}else if(30 == resultCode){
			//添加卡
			if(data != null){
				try {
					// Result code 30 appends the addedCard JSON. loadBankInfo then runs over the
					// whole list, so the new card also gets resId and bankName.
					JSONObject addNewCard = new JSONObject(data.getExtras().getString("addedCard"));
					cardList.put(addNewCard);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				loadBankInfo();
				cardAdapter = new CardInfoAdapter(CardListController.this, cardList,bottomHidden);
				cardListView.setAdapter(cardAdapter);
			}
		}
		
		// Reached for every result code, whether or not it was handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void loadBankInfo(){
		//显示卡的信息
		for (int i = 0; i < cardList.length(); i++) {
			String bankName=null;
			int resId;
			if (cardList.optJSONObject(i).optString("bankCode").equals("")) {
				resId = R.drawable.defaultlogo;
			} else {
				// getIdentifier returns 0 when no drawable has that name, and that 0 is stored as
				// resId.
				resId = getResources().getIdentifier(
						cardList.optJSONObject(i).optString("bankCode"),
						"drawable", getPackageName());
				int sid = getResources().getIdentifier(
						"bank_" + cardList.optJSONObject(i).optString("bankCode"),
						"string", getPackageName());
				// An unknown bank_ string gives id 0, which makes getString throw, so the catch
				// uses the generic bank_others name.
				try {
					bankName = getString(sid);
				} catch (Exception e) {
					// 未知的银行，则显示为XX银行
					bankName=getString(R.string.bank_others);
				}
			}

			try {
				cardList.optJSONObject(i).put("resId", resId);
				// bankName stays null for cards without a bankCode, so any bankName those cards
				// already have is left as it is.
				if(!TextUtils.isEmpty(bankName))
				cardList.optJSONObject(i).put("bankName", bankName);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// With no order id, back closes this page through finishWithResult. With one, it aborts
		// the shared quick pay flow instead of only closing the page.
		if (apOrderId.equals("")) {
			finishWithResult("evvinia_cardList_success");
		}else {
			PayAssistant.getInstance().session.quickPayFlow.abortPay();
		}

	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (formData == null) {
			finish();
			return;
		}
		// Both lookups require formData.data, and apOrderId also requires data.orderInfo.
		cardList = formData.optJSONObject("data").optJSONArray("cardList");
		apOrderId = formData.optJSONObject("data").optJSONObject("orderInfo").optString("apOrderId");
		// 无订单号时隐藏底部按钮
		bottomHidden = false;
		if(apOrderId.equals("")){
			LinearLayout ll = (LinearLayout) findViewById(R.id.bottom_btn);
			ll.setVisibility(View.GONE);
			bottomHidden = true;
		}
		
		filteredCards = new JSONArray();
		
		// Runs before the adapter is built, so every card already carries resId and bankName when
		// the adapter receives the list.
		loadBankInfo();
		cardAdapter = new CardInfoAdapter(CardListController.this, cardList,bottomHidden);
		cardListView = (ExtendListView) findViewById(R.id.card_list);
		cardListView.setAdapter(cardAdapter);
		
		// Item taps go to CardItemClickListener, which is given this controller.
		CardItemClickListener cardItemClickListener = new CardItemClickListener(
				CardListController.this);
		cardListView.setOnItemClickListener(cardItemClickListener);
	}
}
