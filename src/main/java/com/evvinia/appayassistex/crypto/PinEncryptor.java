/*
 * RSA-encrypts a string's UTF-8 bytes with the modulus from PayConfig and returns Base64 without
 * line breaks.
 */
package com.evvinia.appayassistex.crypto;

import android.util.Base64;

import com.evvinia.appayassistex.PayConfig;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAKeyGenParameterSpec;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

/**
 * 银行卡密码加密：用PayConfig.rsaModulus（十进制）及公钥指数65537做RSA加密，结果为Base64。
 */
public final class PinEncryptor {

	public static String encrypt(String data) {
		try {
			// The modulus is parsed from decimal on every call. A null or non-numeric value throws
			// from BigInteger, outside the catch.
			RSAPublicKeySpec spec = new RSAPublicKeySpec(new BigInteger(PayConfig.rsaModulus),
					RSAKeyGenParameterSpec.F4);
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(spec);
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			// PKCS#1 padding allows at most the modulus length in bytes minus 11; a 2048-bit
			// modulus takes up to 245 bytes. Longer data throws and is wrapped below.
			byte[] encrypted = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
			return Base64.encodeToString(encrypted, Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
