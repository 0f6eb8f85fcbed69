/*
 * Wraps a private SharedPreferences file. Reads fall back to the caller's default, and each write
 * is committed synchronously before putString returns.
 */
package cn.garrotro.miao.sdk.healthevaluate.device;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values kept in one SharedPreferences file of the given name.
 */
public class SharedStore {
    private final SharedPreferences preferences;

    public SharedStore(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }
}
