import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.evvinia.appayassistex.controller.CardListController;
import com.evvinia.appayassistex.controller.PayResultController;
import com.evvinia.appayassistex.uygur.R;
import com.evvinia.appayassistex20.controller.QuickPayController20;
import com.evvinia.appayassistex20.controller.SignQuickPayCardController;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Debit card jobs: first payment, signing a debit card and paying with it, paying with a signed one. */
@RunWith(RobolectricTestRunner.class)
public class DebitPaymentTest {

	static final String MOBILE = "13800138000", PWD = PluginDriver.PWD;

	PluginDriver driver = new PluginDriver();

	@Before
	public void startServer() throws Exception {
		PluginDriver.startServer();
	}

	/** QuickPay20: asks for an SMS code and returns it. */
	String requestCode() throws Exception {
		QuickPayController20 pay = driver.awaitPage(QuickPayController20.class);
		driver.click(R.id.mobile_verify_req);
		driver.await("the SMS code", () -> !pay.findViewById(R.id.mobile_verify_req).isEnabled());
		return PluginDriver.sms(MOBILE);
	}

	void pay(String code, String pwd) {
		driver.type(R.id.auth_code, code);
		driver.type(R.id.pay_Pwd, pwd);
		driver.click(R.id.btn_goNext);
	}

	/** QuickPay20 with the right code and password, then PayResult's confirm; returns the merchant's result. */
	JSONObject quickPay() throws Exception {
		pay(requestCode(), PWD);
		PayResultController result = driver.awaitPage(PayResultController.class);
		assertEquals("支付成功，金额12.50元", ((TextView) result.findViewById(R.id.message)).getText().toString());
		driver.click(R.id.pay_btn_confirm);
		driver.awaitResult();
		return new JSONObject(driver.result);
	}

	/** SignCard: identity, mobile, SMS code, licence; the signed card opens in QuickPay20 for its first payment. */
	void signCard(String user) throws Exception {
		driver.toSignCard(user, user + "-1");
		assertEquals("firstQuickPay", driver.signCard(MOBILE).formData.optString("actionType"));
	}

	void awaitMessage(String message) {
		driver.await(message, () -> message.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void firstPaymentOfUserWithoutCardsOpensSignCard() throws Exception {
		SignQuickPayCardController sign = driver.toSignCard("U-debit-first", "U-debit-first-1");
		assertTrue(sign.findViewById(R.id.name_item).isShown());
		assertTrue(sign.findViewById(R.id.mobile_item).isShown());
		// an ID that the shown ID row refuses asks for no SMS code
		driver.type(R.id.name, "张三");
		driver.type(R.id.id, "12345");
		driver.type(R.id.mobile, MOBILE);
		driver.click(R.id.mobile_verify_req);
		awaitMessage(sign.getString(R.string.reinput_id_card_no));
	}

	@Test
	public void signDebitCardThenPayIt() throws Exception {
		signCard("U-debit-sign");
		JSONObject result = quickPay();
		assertEquals("evvinia_pay_success", result.getString("evvinia_pay_res"));
		assertEquals("1250", result.getString("payAmount"));
	}

	@Test
	public void payWithSignedDebitCardFromCardList() throws Exception {
		signCard("U-debit-list");
		quickPay();
		driver = new PluginDriver();
		driver.launch(PluginDriver.order("signed").put("orderNo", "U-debit-list-2").put("userId", "U-debit-list"), "01");
		ListView cards = driver.awaitPage(CardListController.class).findViewById(R.id.card_list);
		cards.performItemClick(null, 0, 0);
		JSONObject result = quickPay();
		assertEquals("evvinia_pay_success", result.getString("evvinia_pay_res"));
		assertEquals("1250", result.getString("payAmount"));
	}

	@Test
	public void wrongCodeOrPasswordIsRefusedOnQuickPay() throws Exception {
		signCard("U-debit-wrong");
		String code = requestCode();
		pay(code.equals("000000") ? "111111" : "000000", PWD);
		awaitMessage("短信验证码错误或已失效");
		pay(code, "975310");
		awaitMessage("支付密码错误");
		assertTrue(driver.top() instanceof QuickPayController20);
	}
}
