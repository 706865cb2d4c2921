/*
 * RadioButton that applies the font asset uygur/UKIJTuT.ttf from each of its three constructors.
 */
package com.evvinia.appayassistex.uygur;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RadioButton;

import java.io.File;

public class UygurRadioButton extends RadioButton {

	public UygurRadioButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		loadFont(context);
	}

	public UygurRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadFont(context);
	}

	public UygurRadioButton(Context context) {
		super(context);
		loadFont(context);
	}

	/**
	 * Returns true only when setTypeface was reached; an exception from createFromAsset, such as a
	 * missing asset, returns false and leaves the radio button with its inherited typeface. The
	 * constructors discard the result.
	 */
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
		updated = true;

		return updated;
	}
}
