/*
 * Checks card-payment form fields and masks card and phone numbers for display. Each validate
 * method reads named fields from a JSONObject. On the first check that fails, it shows a localized
 * message through the PayAssistant singleton and returns false, so callers only act on the
 * boolean. The message text comes from the session's context. isValidMobile also shows a message
 * when it fails, while isValidLuhn and the two masking methods show none.
 */
package com.evvinia.appayassistex.util;

import android.text.TextUtils;

import com.evvinia.appayassistex.PayAssistant;
import com.evvinia.appayassistex.uygur.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/* 支付信息校验 */
public final class CardValidator {
	
	/* Luhn 计算法验证卡号 */
	public static boolean isValidLuhn(final String digits) {
	
		int sum = 0;
		//长度验证
		if (digits == null || digits.length() < 15 || digits.length() > 19)
			return false;
		// 从最右一位开始，偶数位（自右起第二位起）加倍
		boolean odd = true;
		int intVal;
		// The digits are walked from right to left, and every second digit is doubled; a doubled
		// value above 9 has 9 subtracted.
		for (int i = digits.length() - 1; i >= 0; i--) {
			intVal = digits.charAt(i) - '0';
			// The assignment flips odd before the test, so the rightmost digit sees false and is
			// added undoubled.
			if (odd = !odd) {
				if ((intVal <<= 1) > 9)
					intVal -= 9;
			}
			sum += intVal;
		}
		
		// For 4111111111111111 the doubled digits sum to 22 and the others to 8, giving 30, so the
		// number passes.
		return sum % 10 == 0;
	}
	
	/* 简单的密码长度验证 */
	public static boolean validatePayPassword(final JSONObject data) {
	
		PayAssistant service = PayAssistant.getInstance();
		// optInt yields 0 for a missing key, so an absent length gets the enter-password hint, and
		// lengths 1 to 5 get the re-enter message.
		int passwordLength = data.optInt("payPwd_len");
		if (passwordLength == 0) {
			service.showMessage(service.session.context.getString(R.string.pay_paypwd_hint));
			return false;
		}
		if (passwordLength < 6) {
			service.showMessage(service.session.context.getString(R.string.error_reinput_password));
			return false;
		}
		return true;
	}
	
	/* 检查身份信息的完整性和格式有效性 */
	public static boolean validateIdentity(final JSONObject data) {
	
		// optString returns "" for missing keys, so an absent name or id is caught by the empty
		// checks below.
		final String name = data.optString("name");
		final String idtype = data.optString("idType");
		final String idCode = data.optString("id");
		PayAssistant service = PayAssistant.getInstance();
		if ("".equals(name)) {
			service.showMessage(service.session.context.getString(R.string.input_real_name_please));
			return false;
		}
		if ("".equals(idCode)) {
			service.showMessage(service.session.context.getString(R.string.input_id_card_no));
			return false;
		}
		// For type "01" the id must be either 15 digits or 18 characters. Both forms need a month
		// from 01 to 12 and a day from 01 to 31. The 18-character form also needs a century of 18,
		// 19 or 20 and may end in X or x. Any other type accepts any non-empty run of ASCII
		// letters and digits.
		if ("01".equals(idtype)) {
			if (idCode == null) {
				service.showMessage(service.session.context.getString(R.string.input_id_card_no));
				return false;
			}
			// 15位及18位身份证号码
			Pattern shortPattern = Pattern.compile("^\\d{6}\\d{2}(0[1-9]|1[012])(0[1-9]|[12]\\d|3[01])\\d{3}$");
			Pattern longPattern = Pattern.compile("^\\d{6}(18|19|20)\\d{2}(0[1-9]|1[012])(0[1-9]|[12]\\d|3[01])\\d{3}(\\d|X|x)$");
			boolean ismatch = shortPattern.matcher(idCode).matches() || longPattern.matcher(idCode).matches();
			if (!ismatch) {
				service.showMessage(service.session.context.getString(R.string.reinput_id_card_no));
				return false;
			}
		}
		if (!"01".equals(idtype)) {
			if (idCode == null) {
				service.showMessage(service.session.context.getString(R.string.input_id_card_no));
				return false;
			}
			if (!Pattern.compile("^[a-zA-Z0-9]+$").matcher(idCode).matches()) {
				service.showMessage(service.session.context.getString(R.string.reinput_id_card_no));
				return false;
			}
		}
		return true;
	}
	
	/* 有效期及CVV2验证 */
	public static boolean validateExpiryAndCvv(final JSONObject data) {
	
		PayAssistant service = PayAssistant.getInstance();
		if (data.optString("expiredDate").length() == 0) {
			service.showMessage(service.session.context.getString(R.string.input_expired_date));
			return false;
		}
		// The expiry must be exactly four digits, read as MMYY.
		if (!data.optString("expiredDate").matches("\\d{4}")) {
			service.showMessage(service.session.context.getString(R.string.reinput_expired_date));
			return false;
		}
		final String mm = data.optString("expiredDate").substring(0, 2);
		final String yy = data.optString("expiredDate").substring(2, 4);
		String cvv = data.optString("cvv2");
		if (yy == null || yy.length() == 0 || mm == null || mm.length() == 0) {
			service.showMessage(service.session.context.getString(R.string.input_expired_date));
			return false;
		}
		// The current time is formatted in GMT+8, and characters 2 to 5 give YYMM. The card's YY
		// followed by MM has the same shape, so an integer compare accepts the current month or a
		// later one. The month must also be between 01 and 12.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		String time = sdf.format(new Date());
		if (!(Integer.valueOf(mm).intValue() <= 12 && Integer.valueOf(mm).intValue() != 0 && Integer.valueOf(yy + mm).intValue() >= Integer.valueOf(time.substring(2, 6)).intValue())) {
			service.showMessage(service.session.context.getString(R.string.reinput_expired_date));
			return false;
		}
		// The CVV must be exactly three characters long: an empty value gets the input prompt, and
		// any other length gets the re-enter message.
		if (cvv.length() == 0) {
			service.showMessage(service.session.context.getString(R.string.input_cvv2));
			return false;
		}
		else if (cvv.length() != 3) {
			service.showMessage(service.session.context.getString(R.string.reinput_cvv2));
			return false;
		}
		else {
			return true;
		}
	}
	
	/* 手机号码格式验证 */
	public static boolean isValidMobile(final String mobilePhoneNumber) {
	
		boolean isValid = false;
		// The pattern accepts 11-digit numbers that start with 13x, 18x, 145, 147, or 15x where x
		// is any digit except 4.
		final String expression = "^((13[0-9])|(15[^4,\\D])|(18[0-9])|(14[57]))\\d{8}$";
		try {
			Pattern pattern = Pattern.compile(expression);
			Matcher matcher = pattern.matcher(mobilePhoneNumber);
			// A null number throws inside the try, the exception is swallowed, and the number is
			// treated as invalid, so the message is shown.
			isValid = matcher.matches();
		}
		catch (Exception e) {
			// DO NOTTHING
		}
		if (!isValid) {
			PayAssistant service = PayAssistant.getInstance();
			service.showMessage(service.session.context.getString(R.string.reinput_mobile));
		}
		return isValid;
	}
	
	/* 短信验证码验证 */
	public static boolean validateVerifyCode(final JSONObject data) {
	
		PayAssistant service = PayAssistant.getInstance();
		String verifyCode = data.optString("authCode");
		// An empty authCode gets the input prompt, a code under six characters gets the re-enter
		// message, and a longer code passes.
		if (verifyCode.length() == 0) {
			service.showMessage(service.session.context.getString(R.string.input_verify_code));
			return false;
		}
		if (verifyCode.length() < 6) {
			service.showMessage(service.session.context.getString(R.string.reinput_verify_code));
			return false;
		}
		return true;
	}
	
	/* 卡号掩码显示，保留前4位和后4位 */
	public static String maskCardNumber(final String input) {
	
		// Null or short input is returned unchanged. A 16-digit number keeps its first and last
		// four digits around " **** **** ", and that middle text stays the same whatever the
		// length.
		if (TextUtils.isEmpty(input) || input.length() < 15)
			return input;
		return new StringBuilder(input.substring(0, 4))
				.append(" **** **** ")
				.append(input.substring(input.length() - 4))
				.toString();
	}
	
	/* 手机号掩码显示，保留前3位和后4位 */
	public static String maskMobile(final String mobile) {
	
		// Shorter input is returned unchanged; an 11-digit number keeps its first three and last
		// four digits around "****".
		if (TextUtils.isEmpty(mobile) || mobile.length() < 11)
			return mobile;
		return new StringBuilder(mobile.substring(0, 3))
				.append("****")
				.append(mobile.substring(mobile.length() - 4))
				.toString();
	}
	
}
