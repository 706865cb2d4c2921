/*
 * Encrypts a string and stores it in private SharedPreferences under a name derived from the
 * prefixed key. The derived name serves as both the preferences file and the entry key inside it.
 */
package com.evvinia.appayassistex.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.evvinia.appayassistex.crypto.CipherKeyManager;

/* 偏好存储工具类 */
public final class PreferenceSaver {

  public static void saveEncryptedValue(Context c, final String key, final String value) {

    byte[] keyBytes = key.getBytes();
    final String wholeKey = "com.evvinia.life" + key;
    final String name = CipherKeyManager.getInstance().deriveName(wholeKey);
    // The unprefixed key's bytes go to encrypt; a null value skips encryption, and putValue then
    // removes the entry.
    String data = (value != null ? CipherKeyManager.getInstance().encrypt(value, keyBytes) : null);
    SharedPreferences sp = c.getSharedPreferences(name, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sp.edit();
    PreferenceUtil.putValue(editor, name, data);
    editor.commit();
  }

}
