/*
 * Singleton that holds the current PaySession, every session by assist id, and a table from page
 * names to controller classes. openPage starts a controller from a JSON descriptor through the
 * current page. showMessage posts a toast through the handler given to setHandler. setController,
 * openPage and showMessage use session without a null check, so a session must be set first.
 * setHandler must be called before showMessage.
 */
package com.evvinia.appayassistex;

import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.evvinia.appayassistex.controller.AuthenticPayController;
import com.evvinia.appayassistex.controller.BankListControllerV2;
import com.evvinia.appayassistex.controller.BaseDescriptionController;
import com.evvinia.appayassistex.controller.BindCardNoInputController;
import com.evvinia.appayassistex.controller.CardListController;
import com.evvinia.appayassistex.controller.DeleteCardListController;
import com.evvinia.appayassistex.controller.FirstQuickPayController;
import com.evvinia.appayassistex.controller.ForgetPwdController;
import com.evvinia.appayassistex.controller.PayCallDispatcher;
import com.evvinia.appayassistex.controller.PayResultController;
import com.evvinia.appayassistex.controller.SetPayPwdController;
import com.evvinia.appayassistex.uygur.R;
import com.evvinia.appayassistex20.controller.AuthenticPayController20;
import com.evvinia.appayassistex20.controller.CardNoInputController20;
import com.evvinia.appayassistex20.controller.DeleteCardController20;
import com.evvinia.appayassistex20.controller.PayTypeSelectController;
import com.evvinia.appayassistex20.controller.QuickPayController20;
import com.evvinia.appayassistex20.controller.SignQuickPayCardController;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 支付助手：持有当前会话，按名称打开界面。
 */
public final class PayAssistant {

	private static final PayAssistant instance = new PayAssistant();

	// 界面名称与控制器的对应表
	private static final Map<String, Class<?>> pages = new HashMap<String, Class<?>>();

	static {
		// The keys are the "name" values that openPage looks up.
		pages.put("CardList", CardListController.class);
		pages.put("DeleteCardList", DeleteCardListController.class);
		pages.put("DeleteCard20", DeleteCardController20.class);
		pages.put("BindCardNoInput", BindCardNoInputController.class);
		pages.put("CardNoInput20", CardNoInputController20.class);
		pages.put("PayTypeSelect", PayTypeSelectController.class);
		pages.put("SetPayPwd", SetPayPwdController.class);
		pages.put("FirstQuickPay", FirstQuickPayController.class);
		pages.put("AuthenticPay", AuthenticPayController.class);
		pages.put("AuthenticPay20", AuthenticPayController20.class);
		pages.put("SignCard", SignQuickPayCardController.class);
		pages.put("QuickPay20", QuickPayController20.class);
		pages.put("PayResult", PayResultController.class);
		pages.put("ForgetPwd", ForgetPwdController.class);
		pages.put("BankList", BankListControllerV2.class);
		pages.put("UserService", BaseDescriptionController.class);
	}

	/**
	 * The current session, replaced by FirstFocusRunnable and by selectAssist.
	 */
	public PaySession session;

	// assist id 与会话的对应表
	public final Map<String, PaySession> assists = new HashMap<String, PaySession>();

	private Handler handler;

	private PayAssistant() {
	}

	public static PayAssistant getInstance() {
		return instance;
	}

	/**
	 * An unknown assistId leaves the current session unchanged.
	 */
	public void selectAssist(String assistId) {
		PaySession selected = assists.get(assistId);
		if (selected != null)
			session = selected;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setController(PayCallDispatcher controller) {
		session.currentController = controller;
	}

	public void unregisterController(String key) {
		if (session == null)
			return;
		// Every map in the list holding the key is removed, not just the first. Removing through
		// the iterator keeps the loop valid.
		Iterator<Map<String, PayCallDispatcher>> it = session.controllers.iterator();
		while (it.hasNext()) {
			if (it.next().containsKey(key))
				it.remove();
		}
	}

	/**
	 * 按 name 打开界面：整个JSON作为新界面的表单数据，由当前界面以 startActivityForResult 启动。
	 */
	public void openPage(JSONObject page) {
		PayCallDispatcher current = session.currentController;
		// The descriptor's name must be a key of pages for a controller class to be found.
		Intent intent = new Intent(current, pages.get(page.optString("name")));
		// The whole descriptor, name included, becomes the new page's form data as a string.
		intent.putExtra(current.getString(R.string.intent_extra_name_formData), page.toString());
		// The current page's assist id travels to the new page under mAssistId.
		intent.putExtra("mAssistId", current.getAssistId());
		current.startActivityForResult(intent, 1);
	}

	public void showMessage(final String message) {
		// Posting lets callers on any thread show a toast. The session is read when the runnable
		// runs, not when it is posted.
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(session.context, message, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
