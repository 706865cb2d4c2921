/*
 * Button whose three constructors each try to apply the font asset uygur/UKIJTuT.ttf after the
 * superclass has set up the view.
 */
package com.evvinia.appayassistex.uygur;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import java.io.File;

public class UygurButton extends Button {

	public UygurButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		loadFont(context);
	}

	public UygurButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadFont(context);
	}

	public UygurButton(Context context) {
		super(context);
		loadFont(context);
	}

	/**
	 * Returns true only if the typeface was set; any exception from loading, such as a missing
	 * asset, returns false and keeps the inherited typeface.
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
