/*
 * CheckedTextView that applies the font asset uygur/UKIJTuT.ttf in every constructor, after the
 * superclass constructor has run, so the font holds however the view is inflated or created.
 */
package com.evvinia.appayassistex.uygur;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

import java.io.File;

public class UygurCheckedTextView extends CheckedTextView {

	public UygurCheckedTextView(Context context) {
		super(context);
		loadFont(context);
	}

	public UygurCheckedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadFont(context);
	}

	public UygurCheckedTextView(Context context, AttributeSet attrs, int defStyle) {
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
			// Any exception while reading the asset returns false before setTypeface is reached,
			// so the view keeps its default typeface; the constructors ignore the result.
			return updated;
		}
		setTypeface(tf);
		updated = true;

		return updated;
	}
}
