/*
 * Exercises debit card payments through PluginDriver. It covers a new user's path from the pay
 * password to SignCard, a signed card's first QuickPay20 payment, paying again from the card list,
 * and the refusals for wrong input. The driver field holds one plug-in run, and the helpers act on
 * its top page in order. So signCard must run before quickPay or requestCode, and quickPay ends
 * the run by waiting for the merchant's result. A test that needs a second run replaces the driver
 * field.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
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

	/**
	 * SMS codes are fetched for MOBILE. PWD is the pay password that toCardNoInput sets, which is
	 * why QuickPay20 accepts it.
	 */
	static final String MOBILE = "13800138000", PWD = PluginDriver.PWD;

	/**
	 * JUnit builds one instance per test method, so every test starts with a new driver and an
	 * empty page stack.
	 */
	PluginDriver driver = new PluginDriver();

	@Before
	public void startServer() throws Exception {
		PluginDriver.startServer();
	}

	/** QuickPay20: asks for an SMS code and returns it. */
	String requestCode() throws Exception {
		QuickPayController20 pay = driver.awaitPage(QuickPayController20.class);
		driver.click(R.id.mobile_verify_req);
		// A disabled request button marks the countdown, which means the server has sent the code
		// before it is read.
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
		// The page shows the amount as 12.50, while the merchant's JSON below carries payAmount as
		// 1250.
		assertEquals("支付成功，金额12.50元", ((TextView) result.findViewById(R.id.message)).getText().toString());
		driver.click(R.id.pay_btn_confirm);
		driver.awaitResult();
		return new JSONObject(driver.result);
	}

	/** SignCard: identity, mobile, SMS code, licence; the signed card opens in QuickPay20 for its first payment. */
	void signCard(String user) throws Exception {
		driver.toSignCard(user, user + "-1");
		// The formData of the QuickPay20 page that opened marks this as the card's first payment.
		assertEquals("firstQuickPay", driver.signCard(MOBILE).formData.optString("actionType"));
	}

	void awaitMessage(String message) {
		// Only the latest toast is compared, so an earlier toast with the same text also ends the
		// wait.
		driver.await(message, () -> message.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void firstPaymentOfUserWithoutCardsOpensSignCard() throws Exception {
		// Before the real number is typed, the helper also checks that odd check-card replies on
		// the card number page start nothing.
		PluginDriver.oddCheckCardRepliesOpenNothing(driver.toCardNoInput("U-debit-first", "U-debit-first-1"));
		driver.type(R.id.card_No, PluginDriver.DEBIT);
		driver.click(R.id.btn_goNext);
		SignQuickPayCardController sign = driver.awaitPage(SignQuickPayCardController.class);
		assertTrue(sign.findViewById(R.id.name_item).isShown());
		assertTrue(sign.findViewById(R.id.mobile_item).isShown());
		// an ID that the shown ID row refuses asks for no SMS code
		driver.type(R.id.name, "张三");
		driver.type(R.id.id, "12345");
		driver.type(R.id.mobile, MOBILE);
		driver.click(R.id.mobile_verify_req);
		// The ID check refuses before any code is requested, and a toast asks for the ID again.
		awaitMessage(sign.getString(R.string.reinput_id_card_no));
		// a sign reply whose returnParam is a one-element array opens nothing
		PluginDriver.reply(sign, "mobilePay", "{\"returnParam\":[{\"ZFLX\":\"02\"}]}");
		assertNull(shadowOf(sign).getNextStartedActivityForResult());
	}

	/** A credit card that the server has signed on SignCard: an expiry or CVV2 changed after the code asks for a new one. */
	@Test
	public void signCardAsksForNewCodeWhenCardDetailsChange() throws Exception {
		// The test hands the page a check-card reply instead of typing a number. Its paramList
		// names the rows that SignCard builds, here expiry, CVV2, mobile and SMS code, and its
		// maxLen values bound their lengths.
		PluginDriver.reply(driver.toCardNoInput("U-debit-cvv2", "U-debit-cvv2-1"), "mobilePayCheckCard", "{\"cardNo\":\"4270201234567898\","
				+ "\"returnParam\":{\"ZFLX\":\"02\",\"QYLX\":\"01\"},\"paramList\":[{\"widget\":\"CARDVIEW\",\"value\":{\"cardType\":\"00\"}},{\"key\":\"KHMC\"},"
				+ "{\"key\":\"KYXQ\",\"maxLen\":\"4\"},{\"key\":\"CVV2\",\"maxLen\":\"3\"},{\"key\":\"SJHM\",\"maxLen\":\"11\"},{\"key\":\"DXYZ\",\"maxLen\":\"6\"}]}");
		SignQuickPayCardController sign = driver.awaitPage(SignQuickPayCardController.class);
		driver.type(R.id.name, PluginDriver.NAME);
		driver.type(R.id.expired_date, "1239");
		driver.type(R.id.cvv2, "123");
		driver.type(R.id.mobile, MOBILE);
		driver.click(R.id.mobile_verify_req);
		driver.await("the SMS code", () -> !sign.findViewById(R.id.mobile_verify_req).isEnabled());
		driver.type(R.id.auth_code, PluginDriver.sms(MOBILE));
		// Changing CVV2 after the code has been entered makes the page demand a new code on submit
		// instead of sending the sign request.
		driver.type(R.id.cvv2, "456");
		((CheckBox) sign.findViewById(R.id.agree_license)).setChecked(true);
		driver.click(R.id.btn_goNext);
		// The page stays open, and a dialog asks for the code to be fetched again.
		assertTrue(AccountPagesTest.dialogSays(sign.getString(R.string.reget_verify_code_2)));
	}

	@Test
	public void signDebitCardPayItThenPayFromCardList() throws Exception {
		signCard("U-debit-list");
		JSONObject first = quickPay();
		assertEquals("evvinia_pay_success", first.getString("evvinia_pay_res"));
		assertEquals("1250", first.getString("payAmount"));
		// The second order by the same user needs a new driver. This user's card is now signed, so
		// the run opens the card list first.
		driver = new PluginDriver();
		driver.launch(PluginDriver.order("signed").put("orderNo", "U-debit-list-2").put("userId", "U-debit-list"), "01");
		CardListController list = driver.awaitPage(CardListController.class);
		// Odd check-card replies on the list start nothing, so the next page opened is the one the
		// item click asks for.
		PluginDriver.oddCheckCardRepliesOpenNothing(list);
		ListView cards = list.findViewById(R.id.card_list);
		// Position 0 is the card signed above, and choosing it leads to QuickPay20 for that card.
		cards.performItemClick(null, 0, 0);
		JSONObject result = quickPay();
		assertEquals("evvinia_pay_success", result.getString("evvinia_pay_res"));
		assertEquals("1250", result.getString("payAmount"));
	}

	@Test
	public void wrongCodeOrPasswordIsRefusedOnQuickPay() throws Exception {
		signCard("U-debit-wrong");
		String code = requestCode();
		// This picks a code certain to be wrong: 000000, or 111111 when the real code is 000000.
		pay(code.equals("000000") ? "111111" : "000000", PWD);
		awaitMessage("短信验证码错误或已失效");
		// The right code with a wrong password is refused by the password check alone.
		pay(code, "975310");
		awaitMessage("支付密码错误");
		// Neither refusal leaves the page or ends the run.
		assertTrue(driver.top() instanceof QuickPayController20);
	}
}
