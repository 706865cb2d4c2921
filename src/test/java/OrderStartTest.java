/*
 * Checks how a plug-in run begins and how early endings reach the merchant. It covers orders with
 * a pan, a view URI start using a token from the server's merchant endpoint, a start with no
 * order, a server refusal, quitting and backing out. Each test launches WelcomeController through
 * PluginDriver against the shared PayServer, then reads either the top page or the merchant's
 * result. payWithCredit both tests the credit page and binds the credit card to a user. The URI
 * and back tests rely on that binding so their second order opens the card list.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.evvinia.appayassistex.PayAssistant;
import com.evvinia.appayassistex.controller.BaseDescriptionController;
import com.evvinia.appayassistex.controller.CardListController;
import com.evvinia.appayassistex.controller.PayResultController;
import com.evvinia.appayassistex.controller.WelcomeController;
import com.evvinia.appayassistex.jsbridge.QuickPayFlow;
import com.evvinia.appayassistex.uygur.R;
import com.evvinia.appayassistex20.controller.AuthenticPayController20;
import com.evvinia.appayassistex20.controller.SignQuickPayCardController;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** How an order starts: with the card number, through a URI, given up, refused; the credit card page. */
@RunWith(RobolectricTestRunner.class)
public class OrderStartTest {

	/**
	 * An order with CREDIT as its pan goes to AuthenticPay20, and one with DEBIT goes to SignCard;
	 * SMS codes are fetched for MOBILE.
	 */
	static final String CREDIT = "4270201234567898", DEBIT = "6222021234567890128", MOBILE = "13800001111";

	PluginDriver driver = new PluginDriver();

	@Before
	public void startServer() throws Exception {
		PluginDriver.startServer();
	}

	static JSONObject order(String orderNo, String userId) throws Exception {
		// Every order here starts from the signed resource, and only orderNo and userId change, so
		// tests do not share server state.
		return PluginDriver.order("signed").put("orderNo", orderNo).put("userId", userId);
	}

	/** Fills AuthenticPay20 for the credit card (expiry, CVV2, mobile, the SMS code) and submits. */
	void payOnCreditPage(boolean wrongCode) throws Exception {
		driver.awaitPage(AuthenticPayController20.class);
		driver.type(R.id.expired_date, "1239");
		driver.type(R.id.cvv2, "123");
		driver.type(R.id.mobile, MOBILE);
		driver.click(R.id.mobile_verify_req);
		// The disabled button means the code was sent and can be read from the server.
		driver.await("the code", () -> !driver.top().findViewById(R.id.mobile_verify_req).isEnabled());
		String code = PluginDriver.sms(MOBILE);
		// For a wrong code, this takes any value other than the real one: 000000, or 111111 when
		// the real code is 000000.
		driver.type(R.id.auth_code, !wrongCode ? code : code.equals("000000") ? "111111" : "000000");
		driver.click(R.id.agree_license);
		driver.click(R.id.btn_goNext);
	}

	/** Pays an order carrying the credit card's number; the server binds the card to the user. */
	void payWithCredit(String orderNo, String userId) throws Exception {
		// The order's pan skips the card list and the pay type choice and goes straight to the
		// credit card's page.
		driver.launch(order(orderNo, userId).put("pan", CREDIT), "01");
		payOnCreditPage(false);
		driver.awaitPage(PayResultController.class);
		driver.click(R.id.pay_btn_confirm);
		driver.awaitResult();
	}

	@Test
	public void creditCardOrderGoesStraightToItsPageAndPays() throws Exception {
		payWithCredit("OST-1", "U-os-credit");
		JSONObject result = new JSONObject(driver.result);
		assertEquals("evvinia_pay_success", result.getString("evvinia_pay_res"));
	}

	@Test
	public void debitCardOrderGoesStraightToSignCard() throws Exception {
		WelcomeController welcome = (WelcomeController) driver.launch(order("OST-2", "U-os-debit").put("pan", DEBIT), "01");
		driver.awaitPage(SignQuickPayCardController.class);
		// WelcomeController itself must start nothing for check-card replies whose returnParam is
		// missing or is an array.
		PluginDriver.oddCheckCardRepliesOpenNothing(welcome);
	}

	@Test
	public void quitFromTheMenuEndsThePayment() throws Exception {
		driver.launch(order("OST-7", "U-os-quit").put("pan", DEBIT), "01");
		SignQuickPayCardController sign = driver.awaitPage(SignQuickPayCardController.class);
		// a page that returns no "result" leaves the page below as it is
		driver.click(R.id.agreement_title);
		Activity agreement = driver.awaitPage(BaseDescriptionController.class);
		// The page is cancelled with an intent that has no result extra, which is the case the
		// comment above describes.
		agreement.setResult(Activity.RESULT_CANCELED, new Intent());
		agreement.finish();
		driver.settle();
		// The same SignCard instance is still on top; it was neither finished nor replaced.
		assertSame(sign, driver.top());
		driver.click(R.id.agreement_title);
		// Clicking the description page's menu item with id 1 ends the whole run with a payment
		// failure, not just that page.
		shadowOf(driver.awaitPage(BaseDescriptionController.class)).clickMenuItem(1);
		driver.awaitResult();
		assertEquals("evvinia_pay_fail", new JSONObject(driver.result).getString("evvinia_pay_res"));
	}

	@Test
	public void startWithoutOrderFails() throws Exception {
		// The intent has no payData or mode extras, and WelcomeController then ends the run with a
		// failure result.
		driver.launch(new Intent(RuntimeEnvironment.getApplication(), WelcomeController.class));
		driver.awaitResult();
		assertEquals("evvinia_pay_fail", new JSONObject(driver.result).getString("evvinia_pay_res"));
	}

	@Test
	public void uriStartWithMerchantTokenShowsCardList() throws Exception {
		payWithCredit("OST-3a", "U-os-uri");
		// The merchant endpoint takes the order JSON and returns a token for it.
		String token = new JSONObject(post("/merchant/order", order("OST-3b", "U-os-uri").toString())).getString("token");
		// The payData in the URI carries only the token, the mode and the payType, not the order
		// itself.
		String payData = "{\"token\":\"" + token + "\",\"mode\":\"01\",\"payType\":\"0\"}";
		// payData is the Base64 of the UTF-8 JSON, set as a query parameter of the view URI.
		Uri uri = Uri.parse("evviniapay://pay").buildUpon()
				.appendQueryParameter("payData", Base64.getEncoder().encodeToString(payData.getBytes(StandardCharsets.UTF_8))).build();
		driver = new PluginDriver();
		driver.launch(new Intent(Intent.ACTION_VIEW, uri, RuntimeEnvironment.getApplication(), WelcomeController.class));
		CardListController list = driver.awaitPage(CardListController.class);
		// The list comes from the token's order, and its first card is the credit card that
		// payWithCredit bound to this user.
		assertEquals(CREDIT, list.formData.getJSONObject("data").getJSONArray("cardList").getJSONObject(0).getString("cardNo"));
		// pay types without a debit label stay as the server gives them
		QuickPayFlow flow = PayAssistant.getInstance().session.quickPayFlow;
		flow.callBackApOrder(new JSONObject("{\"responseCode\":\"0\",\"apOrderId\":\"AP-B2C\",\"userId\":\"U-os-uri\",\"payPwdSeted\":\"1\","
				+ "\"payList\":[{\"label\":\"网银B2C支付\",\"method\":\"03\"},{\"label\":\"信用卡支付\",\"method\":\"01\"}]}"));
		// The labels are kept unchanged and in the server's order as the flow's pay types.
		assertEquals(Arrays.asList("网银B2C支付", "信用卡支付"), flow.payTypes);
	}

	@Test
	public void backOnCardListGivesUpThePayment() throws Exception {
		payWithCredit("OST-4a", "U-os-abort");
		driver = new PluginDriver();
		driver.launch(order("OST-4b", "U-os-abort"), "01");
		driver.awaitPage(CardListController.class);
		// Back on the title bar asks for confirmation, and btn_p confirms giving up the payment.
		driver.click(R.id.titlebar_btn_back);
		PluginDriver.clickDialog(R.id.btn_p);
		driver.awaitResult();
		assertEquals("evvinia_pay_fail", new JSONObject(driver.result).getString("evvinia_pay_res"));
	}

	@Test
	public void orderRefusedByServerShowsErrorAndFails() throws Exception {
		// The server refuses an order amount of 0, and its message is shown in a dialog.
		driver.launch(order("OST-5", "U-os-refused").put("orderAmount", "0"), "01");
		driver.await("the error dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.message) != null);
		TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.message);
		assertEquals("订单金额有误", message.getText().toString());
		PluginDriver.clickDialog(R.id.btn_p);
		driver.awaitResult();
		assertEquals("evvinia_pay_fail", new JSONObject(driver.result).getString("evvinia_pay_res"));
	}

	@Test
	public void wrongSmsCodeIsToldAndThePageStays() throws Exception {
		driver.launch(order("OST-6", "U-os-wrongcode").put("pan", CREDIT), "01");
		payOnCreditPage(true);
		driver.await("the refusal", () -> "短信验证码错误或已失效".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(driver.top() instanceof AuthenticPayController20);
		// No page has finished WelcomeController yet, so the merchant has no result.
		assertNull(driver.result);
	}

	static String post(String path, String body) throws Exception {
		// This uses the port PluginDriver built the plug-in's server URL from, but the merchant
		// path instead of /apay.
		URL url = new URL("http://127.0.0.1:" + PluginDriver.server.getAddress().getPort() + path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// Output must be enabled before getOutputStream is called, or that call throws.
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		try (OutputStream out = conn.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		// Reading the response sends the request; an error status makes getInputStream throw and
		// fails the test.
		try (InputStream in = conn.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
