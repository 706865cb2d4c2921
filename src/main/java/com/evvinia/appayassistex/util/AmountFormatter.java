/*
 * Turns a digit string of cents into a yuan amount with two decimals, after stripping leading
 * zeros; a null input returns an empty string.
 */
package com.evvinia.appayassistex.util;

/* 金额格式化 - 把以分为单位的金额转换成为yyyy.mm */
public final class AmountFormatter {
	
	/* 金额格式化 */
	public static String formatAmount(final String amount) {
	
		String temp;
		if (amount != null) {
			int index = -1;
			for (int i = 0, croppedLength = amount.length(); i < croppedLength; i++) {
				if (amount.charAt(i) != '0') {
					index = i;
					break;
				}
			}
			// An empty or all-zero input never sets index, so it returns "0.00".
			if (index == -1) {
				return "0.00";
			}
			else {
				temp = amount.substring(index);
				// Short values are left-padded to three digits so that a yuan digit always exists:
				// "5" becomes "005" and then "0.05", while "12345" skips the padding and gives
				// "123.45".
				if (temp.length() < 3) {
					final String cropped = "00" + temp;
					temp = cropped.substring(cropped.length() - 3);
				}
				final String fen = temp.substring(temp.length() - 2);
				final String yuan = temp.substring(0, temp.length() - 2);
				return yuan + "." + fen;
			}
		}
		else {
			return "";
		}
	}
	
}
