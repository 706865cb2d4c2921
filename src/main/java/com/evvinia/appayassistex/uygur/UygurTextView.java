/*
 * TextView that applies the font asset uygur/UKIJTuT.ttf in every constructor and, when the font
 * loads, right-aligns and vertically centres its text.
 */
package com.evvinia.appayassistex.uygur;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import java.io.File;

public class UygurTextView extends TextView {

	public UygurTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		loadFont(context);
	}

	public UygurTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadFont(context);
	}

	public UygurTextView(Context context) {
		super(context);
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
		// Runs after the superclass has applied XML attributes, so on success it overrides any
		// gravity set there; when the asset fails to load, the XML gravity stays.
		setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		updated = true;

		return updated;
	}
}
