// Stand-in for the vendor's secure password keyboard library, written from its callers in this project.
// The entry is the field's own (masked) text; the outputs are computed from it with the JDK.
package apmp.cn.evvinia.passguard;

import android.content.Context;
import android.graphics.Rect;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.widget.EditText;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * A password field. After a() its keyboard {@link #d} is set up; c() applies the
 * length and input rules; the getOutput methods give the entry encrypted, hashed or
 * its length.
 */
public class APMPPassGuardEdit extends EditText {

	/** The keyboard, set up by a(); its b() clears the entry. */
	protected Keyboard d;

	private int certType;
	private int maxLength = Integer.MAX_VALUE;
	private String matchRegex;
	private String inputRegex;
	private String cipherKey;
	private a_2 showAction;
	private a_2 hideAction;

	public APMPPassGuardEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public class Keyboard {

		/** Clears the entry. */
		public void b() {
			getText().clear();
		}
	}

	public void setCertType(int certType) {
		this.certType = certType;
	}

	/** Key press sound. */
	public void setButtonPress(boolean on) {
		setSoundEffectsEnabled(on);
	}

	/** Key press vibration. */
	public void setButtonVibrator(boolean on) {
		setHapticFeedbackEnabled(on);
	}

	/** Sets up the keyboard: the entry is masked. */
	public void a() {
		setTransformationMethod(PasswordTransformationMethod.getInstance());
		d = new Keyboard();
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	/** The pattern that b() tests the whole entry against. */
	public void setMatchRegex(String regex) {
		this.matchRegex = regex;
	}

	/** The pattern each typed character must match. */
	public void setInputRegex(String regex) {
		this.inputRegex = regex;
	}

	/** Applies the maximum length and the input pattern. */
	public void c() {
		InputFilter charFilter = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				if (inputRegex == null) {
					return null;
				}
				StringBuilder kept = new StringBuilder();
				for (int i = start; i < end; i++) {
					String ch = String.valueOf(source.charAt(i));
					if (ch.matches(inputRegex)) {
						kept.append(ch);
					}
				}
				return kept.length() == end - start ? null : kept;
			}
		};
		setFilters(new InputFilter[] { charFilter, new InputFilter.LengthFilter(maxLength) });
	}

	public void setCipherKey(String cipherKey) {
		this.cipherKey = cipherKey;
	}

	/** Base64 of the entry encrypted with AES/ECB/PKCS5Padding, key = MD5 of the cipher key. */
	public String getOutput1() {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(md5(cipherKey), "AES"));
			return Base64.getEncoder().encodeToString(cipher.doFinal(entry().getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Lower-case hex MD5 of the entry. */
	public String getOutput2() {
		StringBuilder hex = new StringBuilder();
		for (byte b : md5(entry())) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	public int getOutput3() {
		return entry().length();
	}

	/** Whether the entry matches the match pattern. */
	public boolean b() {
		return matchRegex != null && entry().matches(matchRegex);
	}

	/** ISO 9564 format 0 PIN block of the entry and the card number, upper-case hex. */
	public String a(String pan) {
		String pin = entry();
		StringBuilder pinField = new StringBuilder("0").append(Integer.toHexString(pin.length())).append(pin);
		while (pinField.length() < 16) {
			pinField.append('F');
		}
		String digits = pan.length() > 1 ? pan.substring(0, pan.length() - 1) : "";
		String account = "000000000000" + digits;
		String panField = "0000" + account.substring(account.length() - 12);
		StringBuilder block = new StringBuilder();
		for (int i = 0; i < 16; i++) {
			int x = Character.digit(pinField.charAt(i), 16) ^ Character.digit(panField.charAt(i), 16);
			block.append(Character.toUpperCase(Character.forDigit(x, 16)));
		}
		return block.toString();
	}

	public void setKeyBoardShowAction(a_2 action) {
		this.showAction = action;
	}

	public void setKeyBoardHideAction(a_2 action) {
		this.hideAction = action;
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		a_2 action = focused ? showAction : hideAction;
		if (action != null) {
			action.a();
		}
	}

	private String entry() {
		return getText().toString();
	}

	private static byte[] md5(String s) {
		try {
			return MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
