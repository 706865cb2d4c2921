/*
 * Singleton for the plugin's key material. prepare makes a fresh random 128-bit key as hex.
 * deriveName gives a name's MD5 in lowercase hex. encrypt uses AES with the MD5 of the given bytes
 * as key and returns Base64 without line breaks.
 */
package com.evvinia.appayassistex.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 密钥管理：为密码控件生成随机密钥，并为偏好存储提供名称摘要及加密。
 */
public final class CipherKeyManager {

	private static final CipherKeyManager instance = new CipherKeyManager();

	private final SecureRandom random = new SecureRandom();

	// 最近一次prepare()生成的密钥，32个十六进制字符
	public String cipherKey;

	private CipherKeyManager() {
	}

	public static CipherKeyManager getInstance() {
		return instance;
	}

	// 每次调用都生成新的随机密钥
	public final void prepare() {
		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		// 16 random bytes give 32 hex characters; each call overwrites the previous key.
		cipherKey = toHex(bytes);
	}

	// 名称的MD5摘要（小写十六进制）
	public final String deriveName(String name) {
		return toHex(md5(name.getBytes(StandardCharsets.UTF_8)));
	}

	// AES加密，密钥为keyBytes的MD5摘要，结果为Base64
	public final String encrypt(String value, byte[] keyBytes) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			// MD5 always gives 16 bytes, so any keyBytes length yields an AES-128 key.
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(md5(keyBytes), "AES"));
			byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
			return Base64.encodeToString(encrypted, Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			// Crypto failures are rethrown unchecked, so callers see no checked exception.
			throw new IllegalStateException(e);
		}
	}

	private static byte[] md5(byte[] data) {
		try {
			return MessageDigest.getInstance("MD5").digest(data);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Masking is needed because >> keeps the sign. Byte 0xff (-1) gives 15 and 15, which
			// is "ff"; forDigit yields lowercase.
			sb.append(Character.forDigit((b >> 4) & 0xf, 16));
			sb.append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}
}
