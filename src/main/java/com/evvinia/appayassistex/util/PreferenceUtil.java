/*
 * Writes and reads whole SharedPreferences files in private mode. savePreferences routes each map
 * entry through putValue and commits once, so all entries are written in one synchronous commit.
 */
package com.evvinia.appayassistex.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Iterator;
import java.util.Map;

//SharedPreference读写
public final class PreferenceUtil {

	public static void savePreferences(final Context context, final String prefFile, final Map saveMap) {
	
		SharedPreferences sp = context.getSharedPreferences(prefFile, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		for (Iterator iter = saveMap.entrySet().iterator(); iter.hasNext();) {
			Map.Entry entry = (Map.Entry) iter.next();
			putValue(editor, (String) entry.getKey(), entry.getValue());
		}
		editor.commit();
	}
	
	@SuppressWarnings({"rawtypes", "unchecked"})
	public static Map loadPreferences(final Context context, final String prefFile) {
	
		SharedPreferences sp = context.getSharedPreferences(prefFile, Context.MODE_PRIVATE);
		// getAll returns every stored key with its typed value.
		return sp == null ? null : sp.getAll();
	}
	
	/**
	 * A null value removes the key, and a Double is narrowed to Float because SharedPreferences
	 * stores no doubles. Values of any other type, such as a Short or a Set, are skipped without
	 * error.
	 */
	static void putValue(SharedPreferences.Editor editor, final String key, Object value) {
	
		// A null value matches none of the instanceof checks below, so only the remove takes
		// effect.
		if (value == null) {
			editor.remove(key);
		}
		if (value instanceof Double) {
			value = ((Double) value).floatValue();
		}
		if (value instanceof String) {
			editor.putString(key, (String) value);
		}
		else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		}
		else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		}
		else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		}
		else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		}
	}
	
}
