/*
 * Shares one instance over the private "mhealth_sdk" preferences file across the process. It is
 * built from the application context, so the context passed to later getInstance calls is ignored.
 * Writes are committed synchronously.
 */
package com.belvetia.open.sdk.manager;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceManager {

  private static PreferenceManager instance = null;

  private final SharedPreferences preferences;

  private PreferenceManager(Context context) {
    preferences = context.getApplicationContext().getSharedPreferences("mhealth_sdk", Context.MODE_PRIVATE);
  }

  public synchronized static PreferenceManager getInstance(Context context) {
    if (instance == null) {
      instance = new PreferenceManager(context);
    }
    return instance;
  }

  public String getString(String key, String defValue) {
    return preferences.getString(key, defValue);
  }

  public void putString(String key, String value) {
    preferences.edit().putString(key, value).commit();
  }
}
