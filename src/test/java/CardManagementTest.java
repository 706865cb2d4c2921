/*
 * Drives the plug-in's card flows that take no payment through PluginDriver against the local
 * PayServer: binding cards, listing cards and adding one, and unbinding one. Each test launches
 * WelcomeController with an order resource and waits for pages one by one. It then reads the
 * merchant's JSON result from the driver. The helpers build on each other: signDebitCard uses
 * bindOnFirstQuickPay, which uses enterCode. Tests that need a bound card call signDebitCard
 * first, so the server's per-user state carries across the drivers of one test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import com.evvinia.appayassistex.PayAssistant;
import com.evvinia.appayassistex.controller.AuthenticPayController;
import com.evvinia.appayassistex.controller.BindCardNoInputController;
import com.evvinia.appayassistex.controller.CardListController;
import com.evvinia.appayassistex.controller.DeleteCardListController;
import com.evvinia.appayassistex.controller.FirstQuickPayController;
import com.evvinia.appayassistex.controller.PayResultController;
import com.evvinia.appayassistex.uygur.R;
import com.evvinia.appayassistex20.controller.DeleteCardController20;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Card jobs without a payment: v4.2 sign contract, v4.1 card management, unbinding a card. */
@RunWith(RobolectricTestRunner.class)
public class CardManagementTest {

	/**
	 * Both numbers are typed or put into orders as given: DEBIT goes in through BindCardNoInput,
	 * and CREDIT goes in as the sign order's pan.
	 */
	static final String DEBIT = "6217001234567893", CREDIT = "4270201234567898";

	@Before
	public void startServer() throws Exception {
		// The server starts once per JVM and is kept, so each test uses its own userId to keep
		// cards bound in one test out of another's list.
		PluginDriver.startServer();
	}

	/** v4.2: a debit card is bound on FirstQuickPay, then (with the mobile now known) a credit card on AuthenticPay. */
	@Test
	public void signContractBindsDebitThenCreditCard() throws Exception {
		// Binding the debit card first gives the server this user's mobile, so the credit order
		// then opens AuthenticPay, which asks only for the SMS code.
		signDebitCard("U-sign", "13800000001");

		PluginDriver driver = new PluginDriver();
		driver.launch(PluginDriver.order("sign").put("userId", "U-sign").put("pan", CREDIT), "01");
		driver.awaitPage(AuthenticPayController.class);
		// This is the same mobile as the debit binding; the SMS code is fetched from the server
		// for that number.
		enterCode(driver, "13800000001");
		driver.click(R.id.btn_goNext);
		driver.awaitPage(PayResultController.class);
		driver.click(R.id.pay_btn_confirm);
		driver.awaitResult();
		assertEquals("evvinia_bind_success", new JSONObject(driver.result).getString("evvinia_pay_res"));
	}

	/** v4.1: the card list without an order; a card added through BindCardNoInput shows in it; back ends. */
	@Test
	public void cardManagementAddsCardToList() throws Exception {
		PluginDriver driver = new PluginDriver();
		driver.launch(PluginDriver.order("cards").put("userId", "U-cards"), "01");
		driver.awaitPage(CardListController.class);
		// A user who has bound nothing starts with an empty list.
		assertEquals(0, cards(driver));
		driver.click(R.id.add_card);
		driver.awaitPage(BindCardNoInputController.class);
		driver.type(R.id.card_No, DEBIT);
		driver.click(R.id.btn_goNext);
		// After the card number, binding goes on through the same FirstQuickPay form as the sign
		// contract, and confirming its PayResult leads back to the card list.
		bindOnFirstQuickPay(driver, "13800000002");
		driver.awaitPage(CardListController.class);
		assertEquals(1, cards(driver));
		// a card list reply that carries no list opens the card list too
		PayAssistant.getInstance().session.quickPayFlow.callBackApOrder(new JSONObject("{\"responseCode\":\"0\",\"userId\":\"U-cards\",\"payPwdSeted\":\"1\"}"));
		// The reply goes straight to the flow without settling, so the card list it asks for is
		// only recorded as the top page's next started activity. Reading it also removes it, so
		// the next settle does not open a second list.
		assertEquals(CardListController.class.getName(), shadowOf(driver.top()).getNextStartedActivityForResult().intent.getComponent().getClassName());
		// With no order, back on the card list ends the run with a card-list result rather than a
		// payment failure.
		driver.top().onBackPressed();
		driver.awaitResult();
		assertEquals("evvinia_cardList_success", new JSONObject(driver.result).getString("evvinia_pay_res"));
	}

	/** Unbinding from an order's card list: DeleteCardList, DeleteCard20, confirm; the card is gone. */
	@Test
	public void unbindRemovesCardFromList() throws Exception {
		signDebitCard("U-unbind", "13800000003");
		PluginDriver driver = new PluginDriver();
		driver.launch(PluginDriver.order("signed").put("orderNo", "T-unbind").put("userId", "U-unbind"), "01");
		driver.awaitPage(CardListController.class);
		assertEquals(1, cards(driver));
		((ViewGroup) driver.top().findViewById(R.id.bottom_btn)).getChildAt(1).performClick();
		driver.awaitPage(DeleteCardListController.class);
		ListView list = driver.top().findViewById(R.id.card_list);
		// Position 0 is the only card that signDebitCard bound for this user.
		list.performItemClick(null, 0, 0);
		driver.awaitPage(DeleteCardController20.class);
		driver.click(R.id.btn_goNext);
		// The dialog is polled until it is showing and holds btn_p, so a latest dialog without
		// that button is never clicked.
		driver.await("the confirm dialog", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.btn_p) != null);
		PluginDriver.clickDialog(R.id.btn_p);
		driver.awaitPage(CardListController.class);
		assertEquals(0, cards(driver));
		// the server forgot it too
		driver = new PluginDriver();
		driver.launch(PluginDriver.order("cards").put("userId", "U-unbind"), "01");
		driver.awaitPage(CardListController.class);
		assertEquals(0, cards(driver));
	}

	/** Binds the order's debit card through the v4.2 sign contract. */
	static void signDebitCard(String userId, String mobile) throws Exception {
		PluginDriver driver = new PluginDriver();
		driver.launch(PluginDriver.order("sign").put("userId", userId), "01");
		bindOnFirstQuickPay(driver, mobile);
		driver.awaitResult();
		assertEquals("evvinia_bind_success", new JSONObject(driver.result).getString("evvinia_pay_res"));
	}

	/** FirstQuickPay: identity, mobile, SMS code; then confirms the PayResult page. */
	static void bindOnFirstQuickPay(PluginDriver driver, String mobile) throws Exception {
		driver.awaitPage(FirstQuickPayController.class);
		driver.type(R.id.name, "张三");
		driver.type(R.id.id, "11010519491231002X");
		driver.type(R.id.mobile, mobile);
		enterCode(driver, mobile);
		// the agreement unchecked: the user is asked to agree (the page's own reqUserInfo may show its dialog after)
		driver.click(R.id.btn_goNext);
		// The prompt is found by its text among all shown dialogs, not taken as the latest one,
		// because another dialog may be shown after it.
		String agree = driver.top().getString(R.string.check_license);
		Dialog prompt = ShadowDialog.getShownDialogs().stream().filter(d -> AccountPagesTest.dialogSays(d, agree)).findFirst().orElse(null);
		assertNotNull(prompt);
		prompt.findViewById(R.id.btn_p).performClick();
		((CheckBox) driver.top().findViewById(R.id.agree_license)).setChecked(true);
		driver.click(R.id.btn_goNext);
		driver.awaitPage(PayResultController.class);
		driver.click(R.id.pay_btn_confirm);
	}

	/** Asks for an SMS code, waits for the reply (the button counts down) and types the code. */
	static void enterCode(PluginDriver driver, String mobile) throws Exception {
		driver.click(R.id.mobile_verify_req);
		// The request button is disabled during its countdown; this test takes that as the sign
		// that the server has replied, so the code can then be read.
		driver.await("the code's reply", () -> !driver.top().findViewById(R.id.mobile_verify_req).isEnabled());
		driver.type(R.id.auth_code, PluginDriver.sms(mobile));
	}

	static int cards(PluginDriver driver) {
		// Returns the row count of the top page's card_list; if the top page has no such list,
		// this throws.
		return ((ListView) driver.top().findViewById(R.id.card_list)).getAdapter().getCount();
	}
}
