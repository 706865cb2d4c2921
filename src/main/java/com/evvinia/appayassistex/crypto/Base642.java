package com.evvinia.appayassistex.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

// 字符串按UTF-8编码后做Base64
public final class Base642 {

	public static String encrypt(String data) {
		return Base64.encodeToString(data.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}
}
