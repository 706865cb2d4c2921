import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.evvinia.appayassistex.PayAssistant;
import com.evvinia.appayassistex.PaySession;
import com.evvinia.appayassistex.controller.SetPayPwdController;
import com.evvinia.appayassistex.crypto.CipherKeyManager;
import com.evvinia.appayassistex.util.AmountFormatter;
import com.evvinia.appayassistex.util.CardValidator;
import com.evvinia.appayassistex.util.PreferenceSaver;
import com.evvinia.appayassistex.util.PreferenceUtil;
import com.evvinia.appayassistex.uygur.R;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The checks, formats and stores that the payment pages rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	Context app = RuntimeEnvironment.getApplication();

	@Before
	public void session() {
		PaySession session = new PaySession();
		session.context = app;
		PayAssistant.getInstance().session = session;
		PayAssistant.getInstance().setHandler(new Handler(Looper.getMainLooper()));
	}

	void refused(boolean passed, int message) {
		assertFalse(passed);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(message), ShadowToast.getTextOfLatestToast());
	}

	static JSONObject json(String... kv) throws Exception {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2)
			o.put(kv[i], kv[i + 1]);
		return o;
	}

	@Test
	public void cardNumberCheck() {
		assertTrue(CardValidator.isValidLuhn("6222021234567890128"));
		assertFalse(CardValidator.isValidLuhn("6222021234567890127"));
		assertFalse(CardValidator.isValidLuhn("42702012345678")); // Luhn-valid, but 14 digits
		assertFalse(CardValidator.isValidLuhn(null));
	}

	@Test
	public void mobileCheck() {
		assertTrue(CardValidator.isValidMobile("14712345678"));
		refused(CardValidator.isValidMobile("15412345678"), R.string.reinput_mobile);
		refused(CardValidator.isValidMobile(null), R.string.reinput_mobile);
	}

	@Test
	public void identityCheck() throws Exception {
		refused(CardValidator.validateIdentity(json("idType", "01", "id", "110101199003071234")), R.string.input_real_name_please);
		refused(CardValidator.validateIdentity(json("name", "张三", "idType", "01")), R.string.input_id_card_no);
		refused(CardValidator.validateIdentity(json("name", "张三", "idType", "01", "id", "110101199013071234")), R.string.reinput_id_card_no);
		assertTrue(CardValidator.validateIdentity(json("name", "张三", "idType", "01", "id", "11010119900307123x")));
		assertTrue(CardValidator.validateIdentity(json("name", "张三", "idType", "01", "id", "110101900307123")));
		refused(CardValidator.validateIdentity(json("name", "张三", "idType", "03", "id", "E-1234567")), R.string.reinput_id_card_no);
	}

	@Test
	public void expiryAndCvv2Check() throws Exception {
		SimpleDateFormat mmyy = new SimpleDateFormat("MMyy");
		mmyy.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		String now = mmyy.format(new Date()); // a card is good through its expiry month
		String[][] refusals = { { "", "123" }, { "123", "123" }, { "1399", "123" }, { "1220", "123" }, { "12/9", "123" }, { now, "" }, { now, "12" } };
		int[] messages = { R.string.input_expired_date, R.string.reinput_expired_date, R.string.reinput_expired_date,
				R.string.reinput_expired_date, R.string.reinput_expired_date, R.string.input_cvv2, R.string.reinput_cvv2 };
		for (int i = 0; i < refusals.length; i++)
			refused(CardValidator.validateExpiryAndCvv(json("expiredDate", refusals[i][0], "cvv2", refusals[i][1])), messages[i]);
		assertTrue(CardValidator.validateExpiryAndCvv(json("expiredDate", now, "cvv2", "123")));
	}

	@Test
	public void verifyCodeCheck() throws Exception {
		refused(CardValidator.validateVerifyCode(json()), R.string.input_verify_code);
		refused(CardValidator.validateVerifyCode(json("authCode", "12345")), R.string.reinput_verify_code);
		assertTrue(CardValidator.validateVerifyCode(json("authCode", "123456")));
	}

	/** Quick pay needs six digits; a new pay password also two equal entries, not all one digit. */
	@Test
	public void payPasswordCheck() throws Exception {
		refused(CardValidator.validatePayPassword(json()), R.string.pay_paypwd_hint);
		refused(CardValidator.validatePayPassword(new JSONObject().put("payPwd_len", 5)), R.string.error_reinput_password);
		assertTrue(CardValidator.validatePayPassword(new JSONObject().put("payPwd_len", 6)));
		PluginDriver.startServer();
		PluginDriver driver = new PluginDriver();
		driver.launch(PluginDriver.order("signed").put("orderNo", "R-P1").put("userId", "U-rules"), "01");
		driver.awaitPage(SetPayPwdController.class);
		String[][] tries = { { "", "" }, { "12345", "12345" }, { "123456", "123457" }, { "111111", "111111" } };
		int[] messages = { R.string.pay_paypwd_hint, R.string.paypassword_6_number, R.string.confirm_paypassword, R.string.password_all_one };
		for (int i = 0; i < tries.length; i++) {
			driver.type(R.id.pay_pwd, tries[i][0]);
			driver.type(R.id.confirm_pwd, tries[i][1]);
			driver.click(R.id.btn_goNext);
			assertEquals(app.getString(messages[i]), ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void amountFormatting() {
		assertEquals("12.50", AmountFormatter.formatAmount("1250"));
		assertEquals("0.05", AmountFormatter.formatAmount("5"));
		assertEquals("1.23", AmountFormatter.formatAmount("000123"));
		assertEquals("0.00", AmountFormatter.formatAmount("000"));
		assertEquals("", AmountFormatter.formatAmount(null));
	}

	@Test
	public void masking() {
		assertEquals("6222 **** **** 0128", CardValidator.maskCardNumber("6222021234567890128"));
		assertEquals("62220212345678", CardValidator.maskCardNumber("62220212345678"));
		assertEquals("138****8000", CardValidator.maskMobile("13800138000"));
		assertEquals("1380013800", CardValidator.maskMobile("1380013800"));
	}

	@Test
	public void preferencesSavedAndLoaded() throws Exception {
		String name = CipherKeyManager.getInstance().deriveName("com.evvinia.lifelastCard");
		PreferenceSaver.saveEncryptedValue(app, "lastCard", "6222021234567890128");
		String stored = (String) PreferenceUtil.loadPreferences(app, name).get(name);
		Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
		aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("MD5").digest("lastCard".getBytes()), "AES"));
		assertEquals("6222021234567890128", new String(aes.doFinal(Base64.decode(stored, Base64.NO_WRAP)), "UTF-8"));
		PreferenceSaver.saveEncryptedValue(app, "lastCard", null);
		assertNull(PreferenceUtil.loadPreferences(app, name).get(name));

		Map<String, Object> values = new HashMap<>();
		values.put("mobile", "13800138000");
		values.put("count", 3);
		values.put("rate", 0.5d);
		PreferenceUtil.savePreferences(app, "rules", values);
		values.put("rate", 0.5f); // a double comes back as a float
		assertEquals(values, PreferenceUtil.loadPreferences(app, "rules"));
		values.put("mobile", null);
		PreferenceUtil.savePreferences(app, "rules", values);
		assertFalse(PreferenceUtil.loadPreferences(app, "rules").containsKey("mobile"));
	}
}
