/*
 * Regroups the card number into blocks of four on every edit and keeps the cursor after the same
 * characters. Typed or pasted spaces are dropped first, then spaces are put back in the right
 * places.
 */
package com.evvinia.appayassistex.controller;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 卡号分隔：每4位后插入一个空格，如"6222020012"显示为"6222 0200 12"。goNext取卡号时会去掉空格。
 */
final class CardNoTextWatcher implements TextWatcher {

	final CardNoInputController controller;
	final EditText editText;

	CardNoTextWatcher(CardNoInputController cardNoInputController, EditText cardNoEdit) {
		this.controller = cardNoInputController;
		this.editText = cardNoEdit;
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// 只在afterTextChanged中处理
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
		// 只在afterTextChanged中处理
	}

	@Override
	public final void afterTextChanged(Editable s) {
		String text = s.toString();
		// The cursor is in the coordinates of the unformatted text.
		int cursor = editText.getSelectionEnd();
		StringBuilder formatted = new StringBuilder();
		int newCursor = 0;
		int count = 0;
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			if (ch == ' ')
				continue;
			// A space goes before the 5th, 9th, 13th… digit.
			if (count > 0 && count % 4 == 0)
				formatted.append(' ');
			formatted.append(ch);
			count++;
			// 光标保持在原先位于它之前的那些字符之后
			if (i < cursor)
				newCursor = formatted.length();
		}
		// 已是分隔好的文本时不再改动，setText引起的再次回调到此为止
		if (!formatted.toString().equals(text)) {
			// setText calls afterTextChanged again. The second pass finds the text already
			// formatted and stops. For example, "62220" with the cursor at 5 becomes "6222 0" with
			// the cursor at 6.
			editText.setText(formatted.toString());
			// Clamped so the cursor never passes the end of the new text.
			editText.setSelection(Math.min(newCursor, editText.getText().length()));
		}
	}
}
