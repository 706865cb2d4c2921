/*
 * EditText that, in every constructor, applies the font asset uygur/UKIJTuT.ttf and, only when
 * that succeeds, right-aligns and vertically centres its text and makes it focusable in touch
 * mode.
 */
package com.evvinia.appayassistex.uygur;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;

import java.io.File;

public class UygurEditText extends EditText {

	public UygurEditText(Context context) {
		super(context);
		loadFont(context);
	}

	public UygurEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadFont(context);
	}

	public UygurEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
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
		// These run only after the font loads; if loading throws, the method returns early and the
		// view keeps its XML or default gravity and focus settings.
		setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		setFocusableInTouchMode(true);
		updated = true;

		return updated;
	}
}
