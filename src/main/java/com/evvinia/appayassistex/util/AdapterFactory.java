/*
 * Builds spinner adapters that share the module's closed-spinner and drop-down row layouts.
 */
package com.evvinia.appayassistex.util;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.evvinia.appayassistex.uygur.R;

import java.util.List;

/* Adapter创建 */
public final class AdapterFactory {
	
	public static ArrayAdapter createSpinnerAdapter(final Context context, final List data) {
	
		ArrayAdapter arrayAdapter = new ArrayAdapter(context, R.layout.spinner_init_style, data);
		// The constructor's layout styles the closed spinner, and this one styles each row of the
		// open list.
		arrayAdapter.setDropDownViewResource(R.layout.spinner_checked_textview);
		return arrayAdapter;
	}
	
}
