/*
 * Runs the screen where the user types a payment password twice, either to set it during a first
 * payment or to reset it. goNext checks length, equality of the two hashes and the all-same flag
 * in that order, and stops at the first failure. It then sends Apay.resetPayPwd or Apay.setPayPwd,
 * chosen by formData.data.resetPayPwd. applyProperty handles the setPayPwd action by opening the
 * next page or starting the first quick pay. It handles resetPayPwd with a confirmation dialog.
 * Result code 30 from a child page is passed upward, and back either finishes with code 10 or
 * aborts the pay flow.
 */
package com.evvinia.appayassistex.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import apmp.cn.evvinia.passguard.APMPPassGuardEdit;

import com.evvinia.appayassistex.PayAssistant;
import com.evvinia.appayassistex.crypto.CipherKeyManager;
import com.evvinia.appayassistex.dialog.AlertHelper;
import com.evvinia.appayassistex.jsbridge.QuickPayFlow;
import com.evvinia.appayassistex.uygur.R;
import com.evvinia.appayassistex.uygur.UygurButton;
import com.evvinia.appayassistex.util.ShapeFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPayPwdController extends PayCallDispatcher {
	
	/**
	 * goNext reads this field's plain output, hash and length. Only this field gets the cipher key
	 * and the regexes.
	 */
	private APMPPassGuardEdit payPwdEdit; // 输入密码1
	/**
	 * Only its hash is read, to compare with the first field.
	 */
	private APMPPassGuardEdit confirmPwdEdit; // 输入密码2

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final View findViewByName(String name) {
		// 定义action与View的映射关系
		if (name == null) {
			return null;
		}
		// Both action names resolve to the decor view, so applyProperty gets a non-null view for
		// them.
		if ("setPayPwd".equals(name)) {
			return getWindow().getDecorView();
		}
		if ("resetPayPwd".equals(name)) {
			return getWindow().getDecorView();
		}
		return super.findViewByName(name);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final void setLayout() {
		setContentView(R.layout.activity_set_pay_pwd_controller);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
    protected final void applyProperty(View view, String action, Object value) {
        if (view == null || action == null) { // 校验输入
            return;
        }
        if (action.equals("setPayPwd")) {

            // data.setPayPwd true opens a card or pay-type page. False starts the first quick pay
            // with the same data.
            JSONObject targetPage = formData.optJSONObject("data"); // 后续页面由数据级联确定
            String nextStep = targetPage.optBoolean("setPayPwd") ?
                    "setPayPwd" : "firstPay";
            if (nextStep.equals("setPayPwd")) {
                QuickPayFlow flow = PayAssistant.getInstance().session.quickPayFlow;
                
                JSONObject msg = new JSONObject();
                try {
                
                    // With exactly one pay type, the card number page opens directly. Any other
                    // count, zero included, opens the selector.
                    if(flow.payTypes.size()==1){
                    	 msg.put("name", "CardNoInput20");
                    }else {
                    	 msg.put("name", "PayTypeSelect");
                    }

                   
                    msg.put("firstPay", true);
                    msg.put("data", targetPage);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // 尝试发送消息
                PayAssistant.getInstance().openPage(msg);
            } else {
                PayAssistant.getInstance().session.quickPayFlow.startFirstQuickPay(formData.optJSONObject("data"));
            }

            
            // Set in both branches, after the next page or the flow has been started.
            PayAssistant.getInstance().session.quickPayFlow.payPwdSeted = "1";

        
            
        } else if (action.equals("resetPayPwd")) {
        	 // The dialog is shown on the session's current controller, with a ResetPayPwdListener
        	 // bound to this page.
        	 AlertHelper.showResMessageDialog(PayAssistant.getInstance().session.currentController, R.string.paypassword_setup_ok,
                     new ResetPayPwdListener(this), 0);
        }

        // 调用父类默认效果处理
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

	/**
	 * 下一步<br>
	 * 
	 * @param v 事件源
	 */
	public void goNext(View v) {
		// As in QuickPayController, a fresh key is set on the field before its output is read, and
		// the same key is sent as ciperKey.
		CipherKeyManager cipherKeyManager = CipherKeyManager.getInstance();
		cipherKeyManager.prepare();
		
		payPwdEdit.setCipherKey(cipherKeyManager.cipherKey);
		
		String payPwd = payPwdEdit.getOutput1();
		String payPwdHash = payPwdEdit.getOutput2();
		String confirmPwdHash = confirmPwdEdit.getOutput2();
		
		// 校验2次密码输入一致，密码长度校验
		JSONObject values = new JSONObject();
		try {
			values.put("payPwd", payPwd);
			values.put("payPwd_md5_hash", payPwdHash);
			values.put("confirmPayPwd_md5_hash", confirmPwdHash);
			values.put("payPwd_len", payPwdEdit.getOutput3()); //辅助值
			// The boolean from b is stored as a string and read back below as check.
			values.put("check", payPwdEdit.b() ? "true" : "false"); //辅助值
			values.put("ciperKey", cipherKeyManager.cipherKey);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		PayAssistant assistant = PayAssistant.getInstance();
		// The checks run in order and only the first failure is reported. For example, length 4
		// shows the six-digit message even if the hashes also differ. Length 6 with equal hashes
		// but check "true" shows the all-same message.
		int payPwdLen = values.optInt("payPwd_len");
		String pwdHash = values.optString("payPwd_md5_hash");
		String confirmHash = values.optString("confirmPayPwd_md5_hash");
		String check = values.optString("check");
		boolean passed;
		if (payPwdLen == 0) {
			assistant.showMessage(assistant.session.context.getString(R.string.pay_paypwd_hint));
			passed = false;
		} else if (payPwdLen < 6) {
			assistant.showMessage(assistant.session.context.getString(R.string.paypassword_6_number));
			passed = false;
		} else if (!pwdHash.equals(confirmHash)) {
			assistant.showMessage(assistant.session.context.getString(R.string.confirm_paypassword));
			passed = false;
		} else if (check.equals("true")) {
			// 密码为全相同字符
			assistant.showMessage(assistant.session.context.getString(R.string.password_all_one));
			passed = false;
		} else {
			passed = true;
		}
		
		if (passed) {

			// 请求服务端设置或重置支付密码
			if(formData.optJSONObject("data").optBoolean("resetPayPwd")){
				try {
					values.put("authNo", formData.optJSONObject("data").optString("authNo"));
					values.put("authCode", formData.optJSONObject("data").optString("authCode"));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				PayCallDispatcher.sendCommand("Apay.resetPayPwd", values);
			}else {
				PayCallDispatcher.sendCommand("Apay.setPayPwd", values);
			}

		}
		
	}

	/**
	 * 以结果码10结束当前页面
	 */
	final void finishWithResultCode() {
		// Finishes with code 10 and no intent. Back uses this on a reset.
		setResult(10, null);
		finish();

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent result) {
		
		// Code 30 is what QuickPayController sets along with the added card. It is forwarded
		// unchanged, and the parent handler still runs afterwards.
		if (resultCode == 30) { 
			// 将返回结果继续往上层返回
			this.setResult(resultCode, result);
			finish(); // 关闭当前Activity
		}
		
		
		super.onActivityResult(requestCode, resultCode, result);
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onBackPressed() {
        try {
            // When not resetting, back aborts the pay flow instead of finishing the page. Missing
            // data that makes this lookup throw also ends in abortPay.
            if(formData.optJSONObject("data").optBoolean("resetPayPwd")){
                finishWithResultCode();
            }else{
                PayAssistant.getInstance().session.quickPayFlow.abortPay();
            }
        } catch (Exception e) { // 数据缺失时可能触发异常
            // 忽略错误, 转为中止支付
            PayAssistant.getInstance().session.quickPayFlow.abortPay();
        }

		
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (null == formData) {
			finish();
		} else {


			// 设置圆角的背景
			{
				if (ShapeFactory.createRoundedBackground() != null) {
					UygurButton btn = (UygurButton) findViewById(R.id.btn_goNext);
					btn.setBackgroundDrawable(ShapeFactory.createRoundedBackground());

				}
			}

			// The button label changes to the confirm text only when set or reset is flagged.
			if(formData.optJSONObject("data").optBoolean("resetPayPwd") || formData.optJSONObject("data").optBoolean("setPayPwd") ){
				LinearLayout  bankTitle = (LinearLayout)findViewById(R.id.bank_title);
				bankTitle.setVisibility(View.GONE);
				
				UygurButton  goNext = (UygurButton)findViewById(R.id.btn_goNext);
				goNext.setText(R.string.common_confirm_text);
			
			}
			
			if(!formData.optJSONObject("data").optBoolean("resetPayPwd")){
				LinearLayout  bankTitle = (LinearLayout)findViewById(R.id.bank_title);
				bankTitle.setVisibility(View.GONE);
			}
			
			
			payPwdEdit = (APMPPassGuardEdit) findViewById(R.id.pay_pwd);
			payPwdEdit.setMaxLength(6);
			// (.)\1+ matches one character repeated, such as 111111. 123456 does not match.
			payPwdEdit.setMatchRegex("(.)\\1+"); // 全相同字符
			// Allowed input excludes the single quote, double quote, tilde and space.
			payPwdEdit.setInputRegex("[^'\"~ ]"); // 部分特殊字符
			payPwdEdit.c();
			bindPassGuard(this, payPwdEdit);

			confirmPwdEdit = (APMPPassGuardEdit) findViewById(R.id.confirm_pwd);
			// The confirm field gets only the length limit, not the regexes.
			confirmPwdEdit.setMaxLength(6);
			confirmPwdEdit.c();
			bindPassGuard(this, confirmPwdEdit);
		}
	}
}
