/*
 * Robolectric tests that drive the plugin's account pages through PluginDriver. Before each test,
 * PluginDriver starts the server. Each test reaches the sign-card page, types into views by id,
 * clicks, and waits for a given page or condition before going on. clickText finds shown views by
 * their text for controls that have no id.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.evvinia.appayassistex.controller.BankListControllerV2;
import com.evvinia.appayassistex.controller.BaseDescriptionController;
import com.evvinia.appayassistex.controller.CardListController;
import com.evvinia.appayassistex.controller.ForgetPwdController;
import com.evvinia.appayassistex.controller.PayResultController;
import com.evvinia.appayassistex.controller.SetPayPwdController;
import com.evvinia.appayassistex.uygur.R;
import com.evvinia.appayassistex20.controller.AuthenticPayController20;
import com.evvinia.appayassistex20.controller.CardNoInputController20;
import com.evvinia.appayassistex20.controller.PayTypeSelectController;
import com.evvinia.appayassistex20.controller.QuickPayController20;

import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Account pages: reset the pay password, add a card from the card list, the agreement text. */
@RunWith(RobolectricTestRunner.class)
public class AccountPagesTest {

	static final String CREDIT = "4270201234567898";

	/**
	 * JUnit creates a new instance per test, so each test starts with its own driver.
	 */
	PluginDriver driver = new PluginDriver();

	@Before
	public void startServer() throws Exception {
		PluginDriver.startServer();
	}

	@Test
	public void resetPayPasswordFromQuickPay() throws Exception {
		String mobile = "13800138001";
		driver.toSignCard("U-reset", "D-R1");
		driver.signCard(mobile);
		clickText("忘记密码");
		driver.awaitPage(ForgetPwdController.class);
		driver.type(R.id.name, PluginDriver.NAME);
		driver.type(R.id.id, PluginDriver.ID);
		driver.type(R.id.mobile, mobile);
		driver.click(R.id.mobile_verify_req);
		// Waits until the request-code button is disabled before typing the code.
		driver.await("reset code", () -> !driver.top().findViewById(R.id.mobile_verify_req).isEnabled());
		driver.type(R.id.auth_code, PluginDriver.sms(mobile));
		((CheckBox) driver.top().findViewById(R.id.agree_license)).setChecked(true);
		driver.click(R.id.btn_goNext);
		driver.awaitPage(SetPayPwdController.class);
		setPassword("246810");
		String setOk = driver.top().getString(R.string.paypassword_setup_ok);
		driver.await("set ok dialog", () -> dialogSays(setOk));
		// Confirming the set-password dialog must lead back to the QuickPayController20 page.
		PluginDriver.clickDialog(R.id.btn_p);
		driver.awaitPage(QuickPayController20.class);
		// the new password pays the order
		driver.click(R.id.mobile_verify_req);
		driver.await("pay code", () -> !driver.top().findViewById(R.id.mobile_verify_req).isEnabled());
		driver.type(R.id.auth_code, PluginDriver.sms(mobile));
		driver.type(R.id.pay_Pwd, "246810");
		driver.click(R.id.btn_goNext);
		driver.awaitPage(PayResultController.class);
	}

	@Test
	public void addCardFromCardListAndSupportedBanks() throws Exception {
		driver.toSignCard("U-add", "D-A1");
		driver.signCard("13800138002");
		// A new driver is used for a second launch under the same user with a new order.
		driver = new PluginDriver();
		driver.launch(PluginDriver.order("signed").put("orderNo", "D-A2").put("userId", "U-add"), "01");
		CardListController cards = driver.awaitPage(CardListController.class);
		clickText(cards.getString(R.string.supported_card_list));
		BankListControllerV2 banks = driver.awaitPage(BankListControllerV2.class);
		View credit = banks.findViewById(R.id.lvCreditBank), deposit = banks.findViewById(R.id.lvDepositBank);
		// Credit is shown first; each radio button then shows only its own list.
		assertTrue(credit.isShown() && !deposit.isShown());
		driver.click(R.id.rbDepositBank);
		assertTrue(deposit.isShown() && !credit.isShown());
		driver.click(R.id.rbCreditBank);
		assertTrue(credit.isShown() && !deposit.isShown());
		banks.onBackPressed();
		driver.awaitPage(CardListController.class);
		driver.click(R.id.add_card);
		ListView list = driver.awaitPage(PayTypeSelectController.class).findViewById(R.id.pay_type_list);
		// Picks the first pay type in the list.
		list.performItemClick(list.getChildAt(0), 0, 0);
		driver.awaitPage(CardNoInputController20.class);
		driver.type(R.id.card_No, CREDIT);
		driver.click(R.id.btn_goNext);
		AuthenticPayController20 card = driver.awaitPage(AuthenticPayController20.class);
		// Only the first and last four digits stay readable.
		assertEquals("4270 **** **** 7898", ((TextView) card.findViewById(R.id.card_No)).getText().toString());
	}

	@Test
	public void serviceAgreementShowsItsText() throws Exception {
		driver.toSignCard("U-agree", "D-G1");
		driver.click(R.id.agreement_title);
		BaseDescriptionController page = driver.awaitPage(BaseDescriptionController.class);
		// The expected text is read from the same asset the page shows.
		String text = new String(page.getAssets().open("files/quickPayService.txt").readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(page.getString(R.string.license_title), ((TextView) page.findViewById(R.id.titlebar_title)).getText().toString());
		// Both sides are trimmed, so only leading and trailing whitespace may differ.
		assertEquals(text.trim(), ((TextView) page.findViewById(R.id.description_lb_desc)).getText().toString().trim());
	}

	void setPassword(String pwd) {
		driver.type(R.id.pay_pwd, pwd);
		driver.type(R.id.confirm_pwd, pwd);
		driver.click(R.id.btn_goNext);
	}

	static boolean dialogSays(String message) {
		return dialogSays(ShadowDialog.getLatestDialog(), message);
	}

	static boolean dialogSays(Dialog d, String message) {
		// False when there is no dialog, it is hidden, or it has no message view.
		return d != null && d.isShowing() && d.findViewById(R.id.message) != null
				&& message.equals(((TextView) d.findViewById(R.id.message)).getText().toString());
	}

	/** Clicks the shown view with that text (links and buttons that have no id). */
	void clickText(String text) {
		View view = find(driver.top().getWindow().getDecorView(), text);
		assertTrue("no view showing " + text, view != null);
		view.performClick();
		// settle lets the click's work finish before the next step.
		driver.settle();
	}

	/**
	 * Depth-first in child order, returning the first shown TextView whose text matches exactly,
	 * or null.
	 */
	static View find(View view, String text) {
		if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString()))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}
}
