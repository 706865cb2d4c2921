/*
 * Text input with a one-tap clear icon in the left compound-drawable slot, on top of the Uygur
 * font setup of its parent. The focus and text callbacks share the focused flag so the icon shows
 * only while the field has focus and holds text, and a touch released over the icon's horizontal
 * span empties the field.
 */
package com.evvinia.appayassistex.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evvinia.appayassistex.uygur.R;
import com.evvinia.appayassistex.uygur.UygurEditText;

/**
 * 带一键清除按钮的文本输入框
 *
 */
public class EditTextWithClearBtn extends UygurEditText implements
		TextWatcher, View.OnFocusChangeListener {

	/**
	 * Either an XML left drawable or delete_selector; kept here because the slot itself is emptied
	 * whenever the icon is hidden.
	 */
	private Drawable clearDrawable;
	private boolean focused;

	public EditTextWithClearBtn(Context context) {
		this(context, null);
	}

	public EditTextWithClearBtn(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public EditTextWithClearBtn(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		clearDrawable = this.getCompoundDrawables()[0];

		if (clearDrawable == null) {
			clearDrawable = getResources().getDrawable(
					R.drawable.delete_selector);
		}

		// setCompoundDrawables draws with the drawable's own bounds, which start empty, so they
		// are set to the intrinsic size once here.
		clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(),
				clearDrawable.getIntrinsicHeight());

		setClearIconVisible(false);

		setOnFocusChangeListener(this);

		addTextChangedListener(this);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		focused = hasFocus;

		if (hasFocus) {
			setClearIconVisible(getText().length() > 0);
		} else {
			setClearIconVisible(false);
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (focused) {
			setClearIconVisible(s.length() > 0);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	protected void setClearIconVisible(boolean visible) {
		setCompoundDrawables(visible ? clearDrawable : null,
				getCompoundDrawables()[1], getCompoundDrawables()[2],
				getCompoundDrawables()[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			Drawable drawable = getCompoundDrawables()[0];

			if (drawable != null) {
				// The hit test is horizontal only: e.g. left padding 10 and icon width 40 accept
				// 10 < x < 50.
				boolean touchedClearIcon = event.getX() > getPaddingLeft()
						&& event.getX() < getPaddingLeft()
								+ clearDrawable.getIntrinsicWidth();

				if (touchedClearIcon) {
					this.setText("");
				}
			}

			break;

		default:
			break;
		}

		return super.onTouchEvent(event);
	}
}
