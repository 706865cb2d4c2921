/*
 * Password field built on APMPPassGuardEdit with a clear icon in the right compound-drawable slot
 * and the Uygur font, left-aligned. Focus and text callbacks share the focused flag so the icon
 * shows only while focused with text; a touch released over the icon calls d.b() and empties the
 * field, and does nothing when d is null.
 */
package com.evvinia.appayassistex.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;

import apmp.cn.evvinia.passguard.APMPPassGuardEdit;

import com.evvinia.appayassistex.uygur.R;

public class PassGuardEditTextWithClearBtn extends APMPPassGuardEdit implements
		TextWatcher, View.OnFocusChangeListener {

	private Drawable clearDrawable;
	private boolean focused;

	public PassGuardEditTextWithClearBtn(Context context) {
		this(context, null);
	}

	public PassGuardEditTextWithClearBtn(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public PassGuardEditTextWithClearBtn(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs);

		// A right drawable set in XML becomes the clear icon; otherwise delete_selector is used,
		// sized to its intrinsic bounds for setCompoundDrawables.
		clearDrawable = this.getCompoundDrawables()[2];

		if (clearDrawable == null) {
			clearDrawable = getResources().getDrawable(
					R.drawable.delete_selector);
		}

		clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(),
				clearDrawable.getIntrinsicHeight());

		setClearIconVisible(false);

		setOnFocusChangeListener(this);

		addTextChangedListener(this);

		// Called last, so on success the left gravity overrides any from XML; the return value is
		// ignored.
		loadFont(context);
	}

	private boolean loadFont(Context context) {
		boolean updated = false;
		Typeface tf;
		try {
			tf = Typeface.createFromAsset(context.getAssets(), "uygur"
					+ File.separator + "UKIJTuT.ttf");
		} catch (Exception e) {
			return updated;
		}
		setTypeface(tf);
		setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		updated = true;

		return updated;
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
		// Keeps the other three slots as they are and swaps only the right one.
		Drawable right = visible ? clearDrawable : null;

		setCompoundDrawables(getCompoundDrawables()[0],
				getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:

			Drawable drawable = getCompoundDrawables()[2];

			if (drawable != null) {

				// The icon spans from width minus total right padding to width minus plain
				// padding; e.g. width 300, padding 10 and icon 40 with no drawable padding give
				// 250 < x < 290.
				boolean touchedClearIcon = event.getX() > (this.getWidth() - this
						.getTotalPaddingRight())
						&& event.getX() < (this.getWidth() - this
								.getPaddingRight());

				if (touchedClearIcon) {
					if (d != null) {
						d.b();
						setText("");
					}
				}
			}

			break;

		default:
			break;
		}

		return super.onTouchEvent(event);
	}
}
