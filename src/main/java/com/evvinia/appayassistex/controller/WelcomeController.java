package com.evvinia.appayassistex.controller;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.evvinia.appayassistex.PayAssistant;
import com.evvinia.appayassistex.PayConfig;
import com.evvinia.appayassistex.jsbridge.PayJsBridge;
import com.evvinia.appayassistex.jsbridge.PayJsObject;
import com.evvinia.appayassistex.uygur.R;
import com.evvinia.appayassistex.uygur.UygurButton;
import com.evvinia.appayassistex.uygur.UygurTextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 欢迎界面.
 * 此界面接收传入的客户端intent，
 * 包括Scheme传入的Uri或客户端直接传入的intent extra。
 * 在此界面主要发送请求，取得订单信息并处理，然后跳入下一个实际的控制器实例去处理用户界面。
 */
public class WelcomeController extends PayCallDispatcher {

	private String tintColor = "";
	private String token;
	private String cardNo;
	private String mode;
	private String payType;

	private boolean windowFocusHandled;
	
	@Override
	protected final void setLayout() {
		setContentView(R.layout.activity_welcome_controller);
	}

	@Override
	protected final String getTitleText() {
		return getString(R.string.welcomeview_titlebar);
	}
	
	//此界面始终返回null
	@Override
	protected final String getControllerKey() {
		return null;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 通过Intent.getData可以拿到Scheme对应的Uri
		Intent intent = getIntent();
		Uri uri = intent.getData();
        if (uri != null)  {
            token = uri.getQueryParameter("payData");
            mode = uri.getQueryParameter("mode");

			String[] payDataFd = new String(Base64.decode(token, Base64.DEFAULT)).split("\":\"|\",\"");

			for (int idx = 0; idx < payDataFd.length; idx++) {
				if (payDataFd[idx].contains("token")) {
					idx++;
					token = payDataFd[idx];
					continue;
				}
				if (payDataFd[idx].contains("mode")) {
					idx++;
					mode = payDataFd[idx];
					continue;
				}
				if (payDataFd[idx].contains("payType")) {
					payType = payDataFd[idx + 1].substring(0, payDataFd[idx + 1].length() - 2);
				}
			}
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();

		//此处不开启流程处理，仅当获取到窗口焦点时开始处理。
	}
	
	@Override
	protected void onResume() {
		if (!finishing) {
			//已获得过窗口焦点时重新向Assistant注册
			if (windowFocusHandled) registerWithAssistant();
		}
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		PayAssistant.getInstance().session.currentController.finishWithResult("evvinia_pay_fail");
	}

	@Override
	public final void initTitleBar () {
		//标题栏
		backButton = (UygurButton) findViewById(R.id.titlebar_btn_back);
		backButton.setVisibility(View.GONE);

		//title
		titleView = (UygurTextView) findViewById(R.id.titlebar_title);

		try {
			Intent intent = getIntent();
			if (intent != null) {
				String payDataJsonString = intent.getStringExtra("payData");
				try {
					JSONObject payData = new JSONObject(payDataJsonString);
					this.tintColor = payData.optString("pluginTintColor");
				} catch (JSONException e) {

				}
			} else {
				this.finishWithResult("evvinia_pay_fail");
			}

		} catch (Exception e) {

		}
		if (!this.tintColor.equals(""))
			((RelativeLayout)findViewById(R.id.home_topbar)).setBackgroundColor(Color.parseColor("#" + this.tintColor.substring(4)));

		String titleStr = getString(R.string.welcomeview_titlebar);
		if (titleStr != null) {
			titleView.setText(titleStr);
		}
	}
	
	@Override
	public final View findViewByName(String name) {
		if (name == null) return null;
		if ("apOrderForPublic".equals(name)) {
			return getWindow().getDecorView();
		} else if ("mobilePayCheckCard".equals(name)) {
			return getWindow().getDecorView();
		} else if ("paymentTransfer".equals(name)) {
			return getWindow().getDecorView();
		} else if ("getUsedBankCards".equals(name)) {
			return getWindow().getDecorView();
		} else if ("getApOrderInfo".equals(name)) {
			return getWindow().getDecorView();
		}
		return super.findViewByName(name);
	}
	
	@Override
	public final void applyProperty(View view, String name, Object value) {
		if (view == null || name == null) return;
		
		if (name.equals("apOrderForPublic")) {
			//处理订单查询结果。

			if (!cardNo.equals("")) {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("cardNo", cardNo);
					jsonObject.put("apOrderId", ((JSONObject)value).optString("apOrderId"));
					// 发送API
					PayCallDispatcher.sendCommand("Apay.mobilePayCheckCard", jsonObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				PayJsBridge.relayCallback((JSONObject)value);	// PayJsBridge接管
			}
		} else if (name.equals("gotoNext")) {
			JSONObject payData = null;

			Intent intent = getIntent();
			if (intent != null) {
				String payDataJsonString = intent.getStringExtra("payData");
				if(this.mode == null) {
					this.mode = intent.getStringExtra("mode");
				}
				PayConfig.mode = this.mode;
				if(this.mode != null && this.mode.equals("00")) {
					PayConfig.certType = 2;
					PayConfig.rsaModulus = "26881637952196303758673301801144963991928650562273973731546864668075141489777947071134323171830358113524534850509297348656545291156561126604722636560340831251245013869613045397593215883612058749309395405809364013268902183508207945660904839832311373852045330190807798072480647749268168802113803105983319213815296020897160815611200343084642569376957243763554208334366399153503874432682309839821186268440447121879044399148123777516815764094773200226135628726973699250081155745141721516942298444936473671232441018578641520412145847664066098110125869082059563095991418084506047860804946108346138767771725637799986014417889";
				} else {
					PayConfig.certType = 1;
					PayConfig.rsaModulus = "31984218386296360645737930662661767902462009009146911586094376181431381022056513295783627620229582115883614972668359018232170923213871432517293394853839939225385418132218584529937001507289690970429644540413020709154447638487118259089741785263561482757827067364406125576432108469792949589120740034983646003825292700002846638544023543308313262168173060294764475611094325564041728645765197175041982437121382426832601368942569921203756851288563215441182424351116919811132196545564851006718837891926468643439538098610803864834574314138277974778740207050710266088877965896773906857330455647676897995443640847570253645117767";
				}
				if (token == null) {
					try {
						payData = new JSONObject(payDataJsonString);
						cardNo = payData.optString("pan");
					} catch (Exception e) {
						// 无有效订单数据，发回结束指令
						finishWithResult("evvinia_pay_fail");
						return;
					}
					try {
						payData.put("productName", Uri.decode(payData.optString("productName")));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					PayJsObject.prepareOrder(payData);
				} else {
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("token", token);
						jsonObject.put("payType", payType);

						PayCallDispatcher.sendCommand("Apay.getApOrderInfo", jsonObject);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else {
				//intent为null，无数据，发回结束指令
				finishWithResult("evvinia_pay_fail");
			}

		}  else if (name.equals("mobilePayCheckCard")) {
			try {
				JSONArray returnParamJa = ((JSONObject) value).getJSONArray("returnParam");
				JSONObject returnParamOb = returnParamJa.getJSONObject(0);
				if(returnParamOb != null) {
					Log.e("error", "returnParam is an array!!!");
					return;
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			if (((JSONObject) value).optJSONObject("returnParam") == null) return;

			JSONObject jo = new JSONObject();
			try {
				jo.put("cardNo", ((JSONObject) value).optString("cardNo"));
				jo.put("returnParam", ((JSONObject) value).optJSONObject("returnParam"));
				jo.put("paramList", ((JSONObject) value).optJSONArray("paramList"));
				jo.put("cardPay", true);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			JSONObject dataJo = new JSONObject();
			try {
				String ZFLX = ((JSONObject) value).optJSONObject("returnParam").optString("ZFLX");
				if (ZFLX.equals("01")) {
					dataJo.put("name", "AuthenticPay20");
				} else {
					dataJo.put("name", "SignCard");
				}
				dataJo.put("data", jo);
				dataJo.put("title", getString(R.string.input_pay_info_title));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			PayAssistant.getInstance().openPage(dataJo);

		} else if (name.equals("paymentTransfer")) {
			JSONObject dataJo = new JSONObject();
			try {
				String QYFS = ((JSONObject)value).optJSONArray("XXXG").optJSONObject(0).optString("QYFS");
				if (QYFS.equals("1")) {
					dataJo.put("name", "AuthenticPay");
				} else {
					dataJo.put("name", "FirstQuickPay");
				}
				dataJo.put("data", value);
				dataJo.put("title", getString(R.string.bind_card_info_title));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			PayAssistant.getInstance().openPage(dataJo);
		} else if (name.equals("getUsedBankCards")) {

			JSONObject payData = null;
			Intent intent = getIntent();
			String payDataJsonString = intent.getStringExtra("payData");

			try {
				payData = new JSONObject(payDataJsonString);
				((JSONObject) value).put("strPayData", payData);
			} catch (JSONException e) {
			}
			PayJsBridge.relayCallback((JSONObject)value);	// PayJsBridge接管
		} else if (name.equals("getApOrderInfo")) {
			//处理订单查询结果。

			PayJsBridge.relayCallback((JSONObject)value);	// PayJsBridge接管
		} else
			super.applyProperty(view, name, value);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && !windowFocusHandled) {
			handler.post(new FirstFocusRunnable(this));
			windowFocusHandled = true;
		}
	}
}
